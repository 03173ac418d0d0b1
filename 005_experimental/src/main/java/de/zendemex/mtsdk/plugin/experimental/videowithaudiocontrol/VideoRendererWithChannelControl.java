package de.zendemex.mtsdk.plugin.experimental.videowithaudiocontrol;

import com.jogamp.opengl.GLContext;

import de.zendemex.jvideo.AudioFrameProcessor;
import de.zendemex.jvideo.MediaPlayer;
import de.zendemex.mtsdk.plugin.drawable.renderer.VideoRenderer;

import java.util.logging.Logger;

/**
 * Video renderer whose audio goes through a processor that can route it to a chosen output channel
 * at a given volume.
 */
public class VideoRendererWithChannelControl extends VideoRenderer
{
    private static final Logger log = Logger.getLogger(VideoRendererWithChannelControl.class.getSimpleName());

    // Assigned from the super constructor via getNewAudioFrameProcessor(), so it must not have an initializer.
    private AudioFrameProcessorWithChannelControl audioFrameProcessor;

    /**
     * Constructor for the VideoRender.
     * 
     * @param glContext
     * @param player
     * @param useSound
     * @param keepLastFrame
     * @param outputChannelCount
     */
    public VideoRendererWithChannelControl(GLContext glContext, MediaPlayer player, boolean useSound, boolean keepLastFrame, int outputChannelCount)
    {
	super(glContext, player, useSound, keepLastFrame);

	// Null when the super constructor never called getNewAudioFrameProcessor(); the channel count
	// is then dropped and only logged.
	if (audioFrameProcessor != null)
	{
	    audioFrameProcessor.setOutputChannelCount(outputChannelCount);
	}
	else
	{
	    log.severe("No audioFrameProcessor for video " + player.getMedia().getName());
	}
    }

    /**
     * Returns an AudioFrameProcessor to process all audio frames with output channel control.
     * 
     * @return the AudioFrameProcessorWithChannelControl.
     */
    @Override
    public AudioFrameProcessor getNewAudioFrameProcessor()
    {
	// Runs inside the super constructor, before this constructor's body; the stored reference is
	// what later calls use.
	audioFrameProcessor = new AudioFrameProcessorWithChannelControl();
	return audioFrameProcessor;
    }

    /**
     * Sets the output channel index and its volume.
     * 
     * @param channel
     * @param volume
     */
    public void setOutputChannel(int channel, float volume)
    {
	// Ignored when no processor was created.
	if (audioFrameProcessor != null)
	{
	    audioFrameProcessor.setOutputChannel(channel, volume);
	}
    }
}
