/*
 * Change callback for one gradient step, implemented by GradientWithStepsDrawable.
 */
package de.zendemex.mtsdk.plugin.drawable;

public interface GradientStepChangeObserver {
	public void GradientStepChanged(GradientStep p);
}
