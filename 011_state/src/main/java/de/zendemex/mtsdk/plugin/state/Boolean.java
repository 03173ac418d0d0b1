/*
 * Switches a boolean container property to the stored value with no in-between steps; the only
 * write happens when the transition ends.
 */
package de.zendemex.mtsdk.plugin.state;

import de.zendemex.mtsdk.core.util.ContainerRefUtils.ContainerRef;

public class Boolean extends AbstractProperty<java.lang.Boolean> {

  private class BooleanTransition extends PropertyTransition {

    public BooleanTransition(ContainerRef ref) {
      super(ref);
    }

    @Override
    protected void endTransition() {
      super.endTransition();
      // The property keeps its old value until this point.
      ref.invokeSet(getValue());
    }
  }

  @Override
  protected PropertyTransition createPropertyTransition(ContainerRef ref) {
    return new BooleanTransition(ref);
  }

  @Override
  protected java.lang.Boolean fromString(String value) {
    // Any string other than "true", ignoring case, parses as false, and so does null.
    return new java.lang.Boolean(value);
  }

  public void setValue(boolean value) {
    setValueImpl(value);
  }

  public boolean getValue() {
    return getValueImpl();
  }

  @Override
  void setDefaultValue() {
    setValueImpl(false);
  }

}
