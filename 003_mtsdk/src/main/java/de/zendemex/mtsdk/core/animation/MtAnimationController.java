/*
 * Contract for registering animations by id, starting them on a container with an optional
 * duration and script scope, advancing them, and blocking until none remain. AnimationController
 * implements it.
 */
package de.zendemex.mtsdk.core.animation;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.script.MtScope;

public interface MtAnimationController {
	public void registerAnimation(MtAnimation mtAnimation);

	public void startAnimation(String id, MtContainer target, boolean nonInterruptible);

	public void startAnimation(String id, MtContainer target, boolean nonInterruptible, int duration);

	public void startAnimation(String id, MtContainer target, boolean nonInterruptible, MtScope scope);

	public void startAnimation(String id, MtContainer target, boolean nonInterruptible, int duration, MtScope scope);

	public int updateAnimations();

	public void waitTillAllAnimationsFinished();

	public MtAnimation getAnimation(String id);
}
