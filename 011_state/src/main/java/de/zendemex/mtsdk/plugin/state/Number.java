/*
 * Animates a numeric container property linearly from its current value to the stored target. Each
 * step is written as an int, float or double to match the property's type.
 */
package de.zendemex.mtsdk.plugin.state;

import de.zendemex.mtsdk.core.util.ContainerRefUtils.ContainerRef;

public class Number extends AbstractProperty<Double> {

  /**
   * Held on the outer object and set from getValue() at each start.
   */
  private double endValue;

  private class NumberTransition extends PropertyTransition {

    private double startValue;

    public NumberTransition(ContainerRef ref) {
      super(ref);
    }

    @Override
    protected void startTransition() {
      super.startTransition();
      endValue = getValue();
      // Reads the current value as any Number; with zero duration the start equals the target.
      startValue = getDuration() == 0 ? endValue : ref.invokeGet(java.lang.Number.class).doubleValue();
    }

    @Override
    protected void transition(double t) {
      double value = startValue + (endValue - startValue) * t;
      // The cast truncates: start 0, target 10 and t 0.25 give 2.5, which is written as 2 to an
      // int property. Any type other than int or float gets a double.
      if (type == Integer.class || type == int.class) {
        ref.invokeSet((int)value);
      } else if (type == Float.class || type == float.class) {
        ref.invokeSet((float)value);
      } else {
        ref.invokeSet(value);
      }
    }
  }

  @Override
  protected PropertyTransition createPropertyTransition(ContainerRef ref) {
    return new NumberTransition(ref);
  }

  @Override
  protected Double fromString(String value) {
    return Double.valueOf(value);
  }

  public void setValue(double value) {
    setValueImpl(value);
  }

  public double getValue() {
    return getValueImpl();
  }

  @Override
  void setDefaultValue() {
    setValueImpl(0d);
  }

}
