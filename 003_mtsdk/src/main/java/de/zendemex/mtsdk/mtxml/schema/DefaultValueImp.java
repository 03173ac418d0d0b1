/*
 * Wraps the text form of a default value; toString returns that same text, which may be null.
 */
package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.mtxml.defaults.DefaultValue;

final class DefaultValueImp implements DefaultValue {
  private final String textRep;

  DefaultValueImp(String textRep) {
    this.textRep = textRep;
  }

  @Override
  public String getTextRep() {
    return textRep;
  }

  @Override
  public String toString() {
    return getTextRep();
  }
}
