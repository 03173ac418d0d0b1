/*
 * Treats string properties as raw text: the default is stored unparsed and matches only a current
 * string exactly equal to it, never a null one.
 */
package de.zendemex.mtsdk.mtxml.javabinding.accessors;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;

public abstract class AbstractStringPropertyAccessor extends AbstractPropertyAccessorWithDefault<String> {
  @Override
  public String stringToValue(String valueString) {
    return valueString;
  }

  @Override
  protected boolean equalsDefault(MtObject parentMtO, String defaultValue) {
    return defaultValue.equals(getValueStringOrNullIfNotSet(parentMtO));
  }

}
