/*
 * Fades a container color property from its current value to the stored RGB value. startTransition
 * reads the start color, or uses the target when the duration is zero. Each step blends the red,
 * green and blue bytes separately and writes them with full alpha.
 */
package de.zendemex.mtsdk.plugin.state;

import de.zendemex.mtsdk.core.util.ContainerRefUtils.ContainerRef;

public class Color extends AbstractProperty<Integer> {

  private class ColorTransition extends PropertyTransition {

    private int startColor;
    private int endColor;

    public ColorTransition(ContainerRef ref) {
      super(ref);
    }

    @Override
    protected void startTransition() {
      endColor = getValue();
      // With zero duration, start and end match, so every step writes the target.
      startColor = getDuration() == 0 ? endColor : (Integer)ref.invokeGet(Integer.class);
    }

    @Override
    protected void transition(double t) {
      int r, g, b, a;
      r = interpolate((startColor >> 16) & 0xFF, (endColor >> 16) & 0xFF, t);
      g = interpolate((startColor >> 8) & 0xFF, (endColor >> 8) & 0xFF, t);
      b = interpolate((startColor >> 0) & 0xFF, (endColor >> 0) & 0xFF, t);
      a = 255;
      // Alpha is always 255; e.g. start 0xFF0000, end 0x0000FF and t 0.5 give r 127, g 0 and b
      // 127, so 0xFF7F007F is written.
      ref.invokeSet((a << 24) | (r << 16) | (g << 8) | b);
    }

    private int interpolate(int v1, int v2, double t) {
      // The cast truncates toward zero, so 127.5 becomes 127.
      return (int)(v1 + (v2 - v1) * t);
    }
  }

  @Override
  protected PropertyTransition createPropertyTransition(ContainerRef ref) {
    return new ColorTransition(ref);
  }

  @Override
  protected Integer fromString(String value) {
    if (value.startsWith("#")) {
      value = value.substring(1);
    }
    // Parses hex after an optional "#"; e.g. "#FF8800" gives 0xFF8800. Values above 7FFFFFFF throw
    // NumberFormatException.
    return Integer.valueOf(value, 16);
  }

  public void setValue(int value) {
    setValueImpl(value);
  }

  public int getValue() {
    return getValueImpl();
  }

  @Override
  void setDefaultValue() {
    setValueImpl(0x0);
  }

}
