package de.zendemex.mtsdk.core.animation;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.script.MtScope;
import de.zendemex.mtsdk.core.util.IdItem;

/**
 * An ids animation object.
 *
 */
public interface MtAnimation extends IdItem, MtAttributeObject {
  /**
   * Method <code>start</code>
   * @param target instance of MtContainer
   * @param nonInterruptible boolean
   * @return MtRunningAnimation value
   */
  public MtRunningAnimation start(MtContainer target, boolean nonInterruptible, MtScope scope);

  /**
   * Method <code>start</code>
   * @param target instance of MtContainer
   * @param nonInterruptible boolean
   * @param duration int
   * @return MtRunningAnimation value
   */
  public MtRunningAnimation start(MtContainer target, boolean nonInterruptible, int duration, MtScope scope);
}
