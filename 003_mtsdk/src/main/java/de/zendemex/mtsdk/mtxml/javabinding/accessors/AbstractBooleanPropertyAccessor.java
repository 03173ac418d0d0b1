/*
 * Bridges a boolean property of an MtObject to and from text, with subclasses supplying only the
 * primitive getValue and setValue. Reading formats the current value with Boolean.toString.
 * Writing parses through TextValueInterpretation.BOOLEAN, and the inherited default check compares
 * the parsed default with getValue.
 */
package de.zendemex.mtsdk.mtxml.javabinding.accessors;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.util.TextValueInterpretation;

import java.util.logging.Logger;

public abstract class AbstractBooleanPropertyAccessor extends AbstractPropertyAccessorWithDefault<Boolean> {
  private static final Logger log = Logger.getLogger(AbstractBooleanPropertyAccessor.class.getName());

  @Override
  public final String getValueStringOrNullIfNotSet(final MtObject parentMtO) {
    return valueToString(getValue(parentMtO));
  }

  @Override
  public final void setValueByString(final MtObject parentMtO, final String text) {
    final Boolean value = stringToValue(text);
    // A null result means the text could not be interpreted, so the property is left unchanged and
    // only a severe log entry records the text and the object.
    if (null != value) {
      setValue(parentMtO, value.booleanValue());
    } else {
      log.severe("Could not interpret \"" + text + "\" as boolean: " + parentMtO.toString());
    }
  }
  protected String valueToString(final boolean value) {
    return Boolean.toString(value);
  }
  @Override
  protected Boolean stringToValue(final String text) {
    return TextValueInterpretation.BOOLEAN.interprete(text);
  }

  protected abstract boolean getValue(final MtObject parentMtO);

  protected abstract void setValue(final MtObject parentMtO, final boolean value);

  @Override
  protected boolean equalsDefault(MtObject parentMtO, Boolean defaultValue) {
    return defaultValue.booleanValue() == getValue(parentMtO);
  }
}
