/*
 * Contract for an object that holds an AudioBuffer together with its stream position and duration
 * in microseconds.
 */
package de.zendemex.jvideo;

public interface AudioBufferCarrier
{

  public void handleNewData();

  public void free();

  public AudioBuffer getAudioBuffer();

  public void setAudioBuffer(AudioBuffer audioBuffer);

  public void setPosMicros(long posMicros);

  public void setDurationMicros(long durMicros);

}
