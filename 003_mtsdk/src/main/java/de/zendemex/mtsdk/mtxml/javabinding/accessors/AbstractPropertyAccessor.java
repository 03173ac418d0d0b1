package de.zendemex.mtsdk.mtxml.javabinding.accessors;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.javabinding.PropertyAccessor;

/**
 * Unlike the WithDefault variant, the default check here is made on the fetched value itself, not
 * against a stored default.
 */
public abstract class AbstractPropertyAccessor<VALUETYPE> implements PropertyAccessor {

  @Override
  public final String getValueStringOrNullIfDefaultOrNotSet(MtObject parentMtO) {
    VALUETYPE value = getValue(parentMtO);
    // The value is fetched once and used both for the default check and for conversion.
    if (equalsDefault(value)) {
      return null;
    }
    return valueToString(value);
  }
  @Override
  public final String getValueStringOrNullIfNotSet(final MtObject parentMtO) {
    // Final, so subclasses cannot report a value as not set; the result is whatever valueToString
    // makes of the value.
    return valueToString(getValue(parentMtO));
  };

  /**
   * converts this VALUETYPE into a String representation
   */
  public abstract String valueToString(final VALUETYPE value);
  /**
   * retrieves the VALUETYPE from the object this accessor is currently
   * bound to
   */
  protected abstract VALUETYPE getValue(final MtObject parentMtO);

  /**
   * compares the internal value to the default value
   */
  protected abstract boolean equalsDefault(VALUETYPE value);
}
