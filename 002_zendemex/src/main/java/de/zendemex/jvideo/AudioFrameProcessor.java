/*
 * Frame processor for audio output: it is set up from an AudioStream, hands out free buffer
 * carriers for audio data, reports buffer fill levels and offers play, pause, stop, mute and
 * volume controls.
 */
package de.zendemex.jvideo;

public interface AudioFrameProcessor extends FrameProcessor
{
  public AudioBufferCarrier getFreeAudioBufferCarrier();

  public int getFrameBufferCapacity();

  public int getFrameBufferSize();

  public int getFrameBufferValidSize();

  /**
   * @return <b>false</b> when an error occurred
   */
  public boolean init(AudioStream audioStream);

  public void play();

  public void pause();

  public void stop();

  public void setMuted(boolean mute);

  public boolean isMuted();

  public void setVolume(float volume);

  public float getVolume();

}
