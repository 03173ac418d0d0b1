/*
 * Holds an optional default, parsed from its text form by the subclass's stringToValue, and
 * returns null instead of text when the current value equals it.
 */
package de.zendemex.mtsdk.mtxml.javabinding.accessors;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.defaults.DefaultValue;
import de.zendemex.mtsdk.mtxml.javabinding.PropertyAccessor;

public abstract class AbstractPropertyAccessorWithDefault<VALUETYPE> implements PropertyAccessor {

  /**
   * Stays null until setDefaultValue runs, and also when the default text cannot be parsed; while
   * null, no value is suppressed as default.
   */
  private VALUETYPE defaultValue = null;

  @Override
  public String getValueStringOrNullIfDefaultOrNotSet(MtObject parentMtO) {
    if (defaultValue != null) {
      if (equalsDefault(parentMtO, defaultValue)) {
        return null;
      }
    }
    return getValueStringOrNullIfNotSet(parentMtO);
  }

  @Override
  public void setDefaultValue(DefaultValue defaultValue) {
    this.defaultValue = stringToValue(defaultValue.getTextRep());
  }

  protected abstract VALUETYPE stringToValue(String text);

  /**
   * compares the internal value to the default value
   */
  protected abstract boolean equalsDefault(MtObject parentMtO, VALUETYPE defaultValue);
}
