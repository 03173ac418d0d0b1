/*
 * Setters for a positioned sound source in two dimensions: pitch, gain, velocity, position,
 * direction, rolloff and relative mode.
 */
package de.zendemex.mtsdk.core.audio;

/**
 * A sound source object. (positioned)
 *
 */
public interface MtAudioSource {
	public void setPitch(float laengsDehnung);

	public void setGain(float f);

	public void setVelocity(double velocityX, double velocityY);

	public void setPosition(double x, double y);

	public void setDirection(double direction);

	public void setRolloffFactor(float rolloffFactor);

	public void setRelative(boolean relative);
}
