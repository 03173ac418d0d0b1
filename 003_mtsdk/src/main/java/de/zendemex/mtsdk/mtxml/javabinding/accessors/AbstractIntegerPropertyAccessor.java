/*
 * Bridges an int property of an MtObject to and from text, with subclasses supplying getValue and
 * setValue. Unlike the double variant there is no unset state: the current value is always
 * formatted with Integer.toString.
 */
package de.zendemex.mtsdk.mtxml.javabinding.accessors;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.util.TextValueInterpretation;

import java.util.logging.Logger;

public abstract class AbstractIntegerPropertyAccessor extends AbstractPropertyAccessorWithDefault<Integer> {
  private static final Logger log = Logger.getLogger(AbstractIntegerPropertyAccessor.class.getName());

  @Override
  public final String getValueStringOrNullIfNotSet(final MtObject parentMtO) {
    return valueToString(getValue(parentMtO));
  }

  @Override
  public final void setValueByString(final MtObject parentMtO, final String text) {
    final Integer value = stringToValue(text);
    // On a null result from tryToInterprete the object keeps its value and the failure is only
    // logged at severe level.
    if (null != value) {
      setValue(parentMtO, value.intValue());
    } else {
      log.severe("Could not interpret \"" + text + "\" as integer for: " + parentMtO.toString() + '.');
    }
  }
  protected String valueToString(final int value) {
    return Integer.toString(value);
  }
  @Override
  protected Integer stringToValue(final String text) {
    return TextValueInterpretation.INTEGER.tryToInterprete(text);
  }

  @Override
  protected boolean equalsDefault(MtObject parentMtO, Integer defaultValue) {
    // Unboxes the parsed default and compares it with the live value, so a default of 0 suppresses
    // output while the property is 0.
    return defaultValue.intValue() == getValue(parentMtO);
  }

  protected abstract int getValue(final MtObject parentMtO);

  protected abstract void setValue(final MtObject parentMtO, final int value);
}
