/*
 * Audio source that ignores every setter, so callers can hold a non-null MtAudioSource and skip
 * null checks; one shared instance is enough because it keeps no state.
 */
package de.zendemex.mtsdk.audio;

import de.zendemex.mtsdk.core.audio.MtAudioSource;

/**
 * A default audio source that does nothing.
 */
public class DummySource implements MtAudioSource
{
	/** The single instance of DummySource. */
	public static final MtAudioSource INSTANCE = new DummySource();
	
	@Override
	public void setPitch(float pitch)
	{
		
	}

	@Override
	public void setGain(float gain)
	{
		
	}

	@Override
	public void setVelocity(double x, double y)
	{
		
	}

	@Override
	public void setPosition(double x, double y)
	{
		
	}

	@Override
	public void setDirection(double angle)
	{
		
	}

	@Override
	public void setRolloffFactor(float rolloffFactor)
	{
		
	}

	@Override
	public void setRelative(boolean relative)
	{
		
	}

}
