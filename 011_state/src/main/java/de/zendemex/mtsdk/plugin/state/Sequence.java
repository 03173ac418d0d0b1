/*
 * Runs child state entries one at a time in list order: each child starts when the previous one
 * stops running, and the sequence ends after the last. update() drives the advance, and
 * stopTransition halts the current child.
 */
package de.zendemex.mtsdk.plugin.state;

import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeUpdated;

public class Sequence extends StateFul implements MtToBeUpdated {

  private StateFul current = null;
  /**
   * Index of current in the child list.
   */
  private int currentId = -1;

  @Override
  protected void startTransition() {
    StateFul[] stateFuls = getStateFuls();
    if (stateFuls.length > 0) {
      currentId = 0;
      current = stateFuls[0];
      current.startTransition();
      runStateFuls();
    }
  }

  @Override
  public void update() {
    runStateFuls();
  }

  private void runStateFuls() {
    // Steps through children that finish immediately within the same call. The child list is read
    // fresh at each step, so changes made during a run shift which child the next index points to.
    while (current != null && !current.isRunning()) {
      currentId++;
      StateFul[] stateFuls = getStateFuls();
      if (currentId < stateFuls.length) {
        current = stateFuls[currentId];
        current.startTransition();
      } else {
        current = null;
      }
    }
  }

  @Override
  protected boolean isRunning() {
    return current != null;
  }

  @Override
  protected void stopTransition() {
    if (current != null) {
      current.stopTransition();
    }
    current = null;
  }

  public void addStateFul(StateFul object) {
    addAttributeObject(object);
  }

  public void removeStateFul(StateFul object) {
    removeAttributeObject(object);
  }

  public StateFul[] getStateFuls() {
    return getAttributeObjects(StateFul.class);
  }

}
