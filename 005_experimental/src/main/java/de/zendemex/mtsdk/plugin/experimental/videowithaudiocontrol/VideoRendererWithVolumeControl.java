package de.zendemex.mtsdk.plugin.experimental.videowithaudiocontrol;

import com.jogamp.opengl.GLContext;

import de.zendemex.jvideo.AudioFrameProcessor;
import de.zendemex.jvideo.MediaPlayer;
import de.zendemex.mtsdk.plugin.drawable.renderer.VideoRenderer;

/**
 * Video renderer whose audio processor exposes a global volume and per-channel volumes.
 */
public class VideoRendererWithVolumeControl extends VideoRenderer
{

    // Assigned from the super constructor via getNewAudioFrameProcessor(), so it must not have an initializer.
    private AudioFrameProcessorWithVolumeControl audioFrameProcessor;

    /**
     * Constructor for the VideoRender.
     * 
     * @param glContext
     * @param player
     * @param useSound
     * @param keepLastFrame
     */
    public VideoRendererWithVolumeControl(GLContext glContext, MediaPlayer player, boolean useSound, boolean keepLastFrame)
    {
	// The super constructor calls getNewAudioFrameProcessor(), which sets audioFrameProcessor;
	// nothing else assigns it.
	super(glContext, player, useSound, keepLastFrame);
    }

    /**
     * Returns an AudioFrameProcessor to process all audio frames using a volume level per channel.
     * 
     * @return the AudioFrameProcessorWithVolumeControl.
     */
    @Override
    public AudioFrameProcessor getNewAudioFrameProcessor()
    {
	audioFrameProcessor = new AudioFrameProcessorWithVolumeControl();
	return audioFrameProcessor;
    }

    /**
     * Updates a single channel volume.
     * 
     * @param index
     * @param control
     */
    public void updateControl(int index, ChannelVolumeControl control)
    {
	// The channel comes from control, not from index.
	audioFrameProcessor.updateChannelVolume(control.getChannel(), (float) control.getVolume());
    }

    /**
     * Returns the global volume.
     * 
     * @return the volume.
     */
    public float getGlobalVolume()
    {
	// Like the other accessors here, assumes the processor was created during construction;
	// otherwise this throws NullPointerException.
	return audioFrameProcessor.getVolume();
    }

    /**
     * Sets the global volume level.
     * 
     * @param volume
     */
    public void setGlobalVolume(float volume)
    {
	audioFrameProcessor.setVolume(volume);
    }
}
