package de.zendemex.mtsdk.plugin.state;

import de.zendemex.mtsdk.core.util.ContainerRefUtils.ContainerRef;

public class Angle extends AbstractProperty<Double> {

  private class AngleTransition extends PropertyTransition {

    private double startAngle;
    private double endAngle;

    public AngleTransition(ContainerRef ref) {
      super(ref);
    }

    @Override
    protected void startTransition() {
      endAngle = getValue();
      // With zero duration the start equals the end, so the target jumps straight to the value
      // without being read.
      startAngle = getDuration() == 0 ? endAngle : (Double)ref.invokeGet(Double.class);

      // Make sure the angles are in the range [0, 360).
      startAngle = (360 + (startAngle % 360)) % 360;
      // Java's % keeps the sign of the dividend, hence the added 360: -90 gives (360 - 90) % 360 =
      // 270.
      endAngle = (360 + (endAngle % 360)) % 360;

      // Make sure the animation uses the shortest angle distance: if the
      // angles are more than 180 degrees apart, shift the end angle by a
      // full turn so the rotation goes the other way.
      if (endAngle - startAngle > 180) {
        endAngle -= 360;
      } else if (startAngle - endAngle > 180) {
        // Example: a start of 350 and an end of 10 differ by 340, so the end becomes 370 and the
        // rotation covers only 20 degrees.
        endAngle += 360;
      }
    }

    @Override
    protected void transition(double t) {
      double value = startAngle + (endAngle - startAngle) * t;
      // Written values may lie outside [0, 360), for example up to 370.
      ref.invokeSet(value);
    }
  }

  @Override
  protected PropertyTransition createPropertyTransition(ContainerRef ref) {
    return new AngleTransition(ref);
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
