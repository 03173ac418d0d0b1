/*
 * Runs all child state entries in parallel: start and stop go to every child, and the group counts
 * as running while any child is running.
 */
package de.zendemex.mtsdk.plugin.state;

public class Group extends StateFul {

  @Override
  protected void startTransition() {
    for (StateFul s: getStateFuls()) {
      s.startTransition();
    }
  }

  @Override
  protected void stopTransition() {
    for (StateFul s: getStateFuls()) {
      s.stopTransition();
    }
  }

  @Override
  protected boolean isRunning() {
    for (StateFul s: getStateFuls()) {
      if (s.isRunning()) {
        return true;
      }
    }
    return false;
  }

  public void addStateFul(StateFul object) {
    addAttributeObject(object);
  }

  public void removeStateFul(StateFul object) {
    removeAttributeObject(object);
  }

  public StateFul[] getStateFuls() {
    // The children are read fresh on each call, so additions and removals take effect on the next
    // start, stop or running check.
    return getAttributeObjects(StateFul.class);
  }

}
