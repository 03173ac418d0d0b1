package de.zendemex.mtsdk.mtxml.javabinding.accessors;

import de.zendemex.mtsdk.mtxml.defaults.DefaultValueComparator;

/**
 * Implementation of a PropertyAccessor with a default value comparator
 * @param <VALUETYPE> the type of the property to be handled
 */
public abstract class AbstractPropertyAccessorWithDefaultComparator<VALUETYPE> extends AbstractPropertyAccessor<VALUETYPE> {

  /**
   * Null means no comparator has been set.
   */
  DefaultValueComparator<VALUETYPE> defaultValueComparator;


  /**
   * sets the comparator used to check whether a value equals the default
   */
  protected void setDefaultValueComparator(DefaultValueComparator<VALUETYPE> defaultValueComparator) {
    this.defaultValueComparator = defaultValueComparator;
  }

  @Override
  protected boolean equalsDefault(VALUETYPE value) {
    // Without a comparator no value counts as the default, so every value is written out.
    return defaultValueComparator != null && defaultValueComparator.equalsDefault(value);
  }


}
