/*
 * Runs its child state entries one after another and repeats the whole list, forever when loops is
 * -1 or else for the given number of passes. update() moves to the next child once the current one
 * stops running. stopTransition halts the current child and ends the loop.
 */
package de.zendemex.mtsdk.plugin.state;

import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeUpdated;

public class Loop extends StateFul implements MtToBeUpdated {

  private StateFul current = null;
  private int currentId = -1;
  private int loops = -1;
  /**
   * Count of completed passes; set to -1 by stopTransition, which makes runStateFuls exit.
   */
  private int iteration = 0;

  @Override
  protected void startTransition() {
    StateFul[] stateFuls = getStateFuls();
    if (stateFuls.length > 0) {
      iteration = 0;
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
    // Loops so that children which finish at once are passed over within one call. With loops 2
    // and two children, after the first pass currentId wraps to 0 and iteration becomes 1, so the
    // first child starts again. After the second pass iteration is 2, equal to loops, and current
    // becomes null.
    while (current != null && !current.isRunning() && iteration >= 0) {
      currentId++;
      StateFul[] stateFuls = getStateFuls();
      if (currentId >= stateFuls.length) {
        iteration++;
        currentId = 0;
      }
      if (loops == -1 || iteration != loops) {
        current = stateFuls[currentId];
        current.startTransition();
      } else {
        current = null;
        break;
      }
    }
  }

  @Override
  protected boolean isRunning() {
    return current != null && (loops == -1 || iteration < loops);
  }

  @Override
  protected void stopTransition() {
    if (current != null) {
      current.stopTransition();
    }
    current = null;
    iteration = -1;
  }

  public int getLoops() {
    return loops;
  }

  public void setLoops(int loops) {
    this.loops = loops;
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
