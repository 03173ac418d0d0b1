/*
 * Calls a project script on the container when its state transition begins, right away or after a
 * delay in milliseconds. The script is looked up by href once and then cached. update() makes a
 * delayed call once the time is reached. The entry counts as running only while such a call is
 * pending.
 */
package de.zendemex.mtsdk.plugin.state;

import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeUpdated;
import de.zendemex.mtsdk.core.script.MtContainerScript;
import de.zendemex.mtsdk.core.script.MtScope;

public class Script extends StateFul implements MtToBeUpdated {

  private String href;
  private MtContainerScript script;
  /**
   * -1 when no call is pending; otherwise the clock time in milliseconds for the delayed call.
   */
  private long scriptStartTime = -1;
  private int delay = 0;

  public void findScript() {
    if (href != null && script == null) {
      script = project.getScript(href);
    }
  }

  @Override
  protected void startTransition() {
    findScript();
    if (delay == 0) {
      startScript();
    } else {
      scriptStartTime = System.currentTimeMillis() + delay;
    }
  }

  @Override
  public void update() {
    if (scriptStartTime != -1 && System.currentTimeMillis() >= scriptStartTime) {
      // Cleared before the call, so the call fires once and isRunning turns false.
      scriptStartTime = -1;
      startScript();
    }
  }

  private void startScript() {
    // A missing script fails with a NullPointerException naming the href, either at start or when
    // the delayed call fires.
    if (script == null) throw new NullPointerException("Script could not be found: " + href);
    script.call(container, MtScope.EMPTY_SCOPE);
  }

  @Override
  protected boolean isRunning() {
    return scriptStartTime != -1;
  }

  @Override
  protected void stopTransition() {
    // Only cancels a pending delayed call.
    scriptStartTime = -1;
  }

  public String getHref() {
    return href;
  }

  public void setHref(String href) {
    this.href = href;
  }

  public int getDelay() {
    return delay;
  }

  public void setDelay(int delay) {
    this.delay = delay;
  }

}
