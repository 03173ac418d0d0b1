/*
 * Base for state entries that drive one container property, named by the ref string, toward a
 * stored value. On attach it resolves the ref to a ContainerRef and asks the subclass for a
 * PropertyTransition. The start, per-step and stop hooks then forward to that object, and do
 * nothing when the ref was not resolved. The ref string also serves as the state class, so entries
 * aimed at the same property are grouped together. The value can come from a regexp group instead
 * of the stored field, parsed by the subclass's fromString.
 */
package de.zendemex.mtsdk.plugin.state;

import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerRefUtils;
import de.zendemex.mtsdk.core.util.ContainerRefUtils.ContainerRef;

public abstract class AbstractProperty<T> extends StateFulWithDuration {

  /**
   * Per-property animation strategy whose hooks are all no-ops here, so a subclass overrides only
   * the phases it needs, for example only endTransition for an instant switch.
   */
  protected abstract static class PropertyTransition {

    protected final Class<?> type;
    protected final ContainerRef ref;

    public PropertyTransition(ContainerRef ref) {
      this.ref = ref;
      this.type = ref.getType();
    }

    protected void startTransition() {
    }

    protected void transition(double t) {
    }

    protected void endTransition() {
    }
  }

  private String ref;

  private T value;
  private boolean useRegexpGroup;

  private PropertyTransition transition;

  public AbstractProperty() {
    // Runs from the superclass constructor before subclass field initializers, so a subclass field
    // initializer would overwrite anything set here.
    setDefaultValue();
  }

  abstract void setDefaultValue();

  protected abstract PropertyTransition createPropertyTransition(ContainerRef ref);
  protected abstract T fromString(String value);

  @Override
  public void onAttach(MtProject project) {
    super.onAttach(project);
    // The third argument is true only when a nonzero duration is set; if no ref is found,
    // transition stays null and the hooks below are skipped.
    ContainerRef containerRef = ContainerRefUtils.findRef(container, ref, getDuration() != 0, true);
    if (containerRef != null) {
      transition = createPropertyTransition(containerRef);
    }
  }

  @Override
  protected void onStartTransition() {
    // The property transition is prepared before the inherited start hook runs; on stop the order
    // is reversed and endTransition runs after the inherited hook.
    if (transition != null) {
      transition.startTransition();
    }
    super.onStartTransition();
  }

  @Override
  protected void transition(double t) {
    if (transition != null) {
      transition.transition(t);
    }
  }

  @Override
  protected void onStopTransition() {
    super.onStopTransition();
    if (transition != null) {
      transition.endTransition();
    }
  }

  public String getRef() {
    return ref;
  }

  public void setRef(String ref) {
    this.ref = ref;
  }

  @Override
  protected Object getStateClass() {
    return ref;
  }

  protected T getValueImpl() {
    // When enabled, a non-null regexpGroup on the carrier (if it is a StateFul) or else on this
    // object overrides the stored value; e.g. a group "90" yields 90.0 for a Double property. With
    // no group the stored value is returned.
    if (useRegexpGroup) {
      StateFul top = this;
      if (carrier instanceof StateFul) {
        top = (StateFul)carrier;
      }
      if (top.regexpGroup != null) {
        return fromString(top.regexpGroup);
      }
    }
    return value;
  }

  protected void setValueImpl(T value) {
    this.value = value;
  }

  public boolean isUseRegexpGroup() {
    return useRegexpGroup;
  }

  public void setUseRegexpGroup(boolean useRegexpGroup) {
    this.useRegexpGroup = useRegexpGroup;
  }

}
