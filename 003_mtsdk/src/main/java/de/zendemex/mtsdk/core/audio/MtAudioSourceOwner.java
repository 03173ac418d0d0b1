/*
 * Reports whether an object has an audio source and returns it.
 */
package de.zendemex.mtsdk.core.audio;

public interface MtAudioSourceOwner {
	public boolean hasAudioSource();
	public MtAudioSource getAudioSource();
}
