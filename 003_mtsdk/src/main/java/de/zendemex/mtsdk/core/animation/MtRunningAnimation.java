package de.zendemex.mtsdk.core.animation;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

/**
 * An ids running animation object.
 *
 */
public interface MtRunningAnimation {
  /**
   * Method <code>update</code>.
   * @return boolean completed
   */
  public boolean update();
  
  /**
   * Method <code>abort</code>.
   * @return boolean completed
   */
  public boolean abort();
  
  /**
   * Method <code>getContainer</code>.
   * @return Mt Container the Animation gets applied to.
   */
  public MtContainer getContainer();
}
