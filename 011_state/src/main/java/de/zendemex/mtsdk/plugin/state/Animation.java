/*
 * Starts a named project animation on the container when its state transition begins, right away
 * or after a delay in milliseconds, and counts as running until that animation finishes. The
 * animation is looked up by href once and then cached. update() fires the delayed start once the
 * time is reached and polls the running animation. stopTransition aborts the animation and cancels
 * any pending start.
 */
package de.zendemex.mtsdk.plugin.state;

import de.zendemex.mtsdk.core.animation.MtAnimation;
import de.zendemex.mtsdk.core.animation.MtRunningAnimation;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeUpdated;

import java.util.logging.Logger;

public class Animation extends StateFul implements MtToBeUpdated {

  private static final Logger log = Logger.getLogger(Animation.class.getName());

  private String href;
  /**
   * -1 means no delayed start is pending; otherwise the clock time in milliseconds at which
   * update() starts the animation.
   */
  private long animStartTime = -1;
  private int delay = 0;
  /**
   * -1 selects the start call without a duration argument.
   */
  private int duration = -1;
  private MtAnimation animation;
  private MtRunningAnimation runningAnimation;

  public void findAnimation() {
    // Looks up only while nothing is cached, so a later setHref does not replace an animation
    // already found.
    if (href != null && animation == null) {
      animation = project.getAnimation(href);
    }
  }

  @Override
  protected void startTransition() {
    findAnimation();
    if (delay == 0) {
      startAnimation();
    } else {
      // E.g. delay 500 puts the start half a second ahead; update() compares this against the
      // clock.
      animStartTime = System.currentTimeMillis() + delay;
    }
  }

  private void startAnimation() {
    if (animation == null) {
      runningAnimation = null;
    } else if (duration == -1) {
      runningAnimation = animation.start(container, false, null);
    } else {
      runningAnimation = animation.start(container, false, duration, null);
    }
    // Also reached when href found no animation, because runningAnimation is then null.
    if (runningAnimation == null) {
      log.severe("Unable to start animation " + href + " on " + container.getId());
    }
  }

  @Override
  public void update() {
    if (animStartTime != -1 && System.currentTimeMillis() >= animStartTime) {
      animStartTime = -1;
      startAnimation();
    }
    // Clearing the reference once update() returns true is what makes isRunning() report false.
    if (runningAnimation != null && runningAnimation.update()) {
      runningAnimation = null;
    }
  }

  @Override
  protected boolean isRunning() {
    // While a delayed start is pending, this returns true.
    return runningAnimation != null || animStartTime != -1;
  }

  @Override
  protected void stopTransition() {
    if (runningAnimation != null) {
      runningAnimation.abort();
    }
    runningAnimation = null;
    animStartTime = -1;
  }

  public String getHref() {
    return href;
  }

  public void setHref(String href) {
    this.href = href;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public int getDelay() {
    return delay;
  }

  public void setDelay(int delay) {
    this.delay = delay;
  }

}
