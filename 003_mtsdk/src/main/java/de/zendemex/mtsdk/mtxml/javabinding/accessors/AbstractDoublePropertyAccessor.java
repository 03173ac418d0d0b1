/*
 * Bridges a double property of an MtObject to and from text; subclasses supply getValue and
 * setValue and may override isSet. Text is parsed with
 * TextValueInterpretation.DOUBLE.tryToInterprete and formatted with Double.toString, so a value of
 * 2 is written as "2.0".
 */
package de.zendemex.mtsdk.mtxml.javabinding.accessors;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.util.TextValueInterpretation;

import java.util.logging.Logger;

public abstract class AbstractDoublePropertyAccessor extends AbstractPropertyAccessorWithDefault<Double> {
  private static final Logger log = Logger.getLogger(AbstractDoublePropertyAccessor.class.getName());

  @Override
  public final String getValueStringOrNullIfNotSet(final MtObject parentMtO) {
    return isSet(parentMtO) ? valueToString(getValue(parentMtO)) : null;
  }

  @Override
  protected Double stringToValue(final String text) {
    return TextValueInterpretation.DOUBLE.tryToInterprete(text);
  }

  @Override
  public final void setValueByString(final MtObject parentMtO, final String text) {
    final Double value = stringToValue(text);
    if (null != value) {
      setValue(parentMtO, value.doubleValue());
    } else {
      log.severe("Could not interpret \"" + text + "\" as double: " + parentMtO.toString() + ".");
    }
  }

  /**
   * Returns true here, so a value is always produced; a subclass returning false makes
   * getValueStringOrNullIfNotSet return null without calling getValue.
   */
  protected boolean isSet(final MtObject parentMtO) {
    return true;
  }

  protected String valueToString(final double value) {
    return Double.toString(value);
  }

  protected abstract double getValue(final MtObject parentMtO);

  protected abstract void setValue(final MtObject parentMtO, final double value);

  @Override
  protected boolean equalsDefault(MtObject parentMtO, Double defaultValue) {
    // Uses primitive ==, so a NaN default never matches and a NaN value is never suppressed as
    // default.
    return defaultValue.doubleValue() == getValue(parentMtO);
  }
}
