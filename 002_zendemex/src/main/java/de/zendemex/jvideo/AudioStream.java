package de.zendemex.jvideo;

/**
 * Audio format getters, each paired with a request method for rate, channels, sample size,
 * signedness, integer and planar layout.
 */
public interface AudioStream extends MediaStream
{
  public float getSampleRate();
  public void requestSampleRate(int rate);

  public int getChannelCount();
  public void requestChannelCount(int count);

  public int getSampleSizeInBits();
  public void requestSampleSizeInBits(int bits);

  /**
   * If AudioStream#getSampleSizeInBits() is 8, AudioStream#isSampleSigned() isn't valid,
   * the samples are signed. (int8_t)
   * Else, use AudioStream#isSampleSigned() to find out, if the samples are signed.
   */
  public boolean isSampleSigned();
  public void requestSampleIsSigned(boolean isSigned);

  public boolean isSampleInteger();
  public void requestSampleIsInteger(boolean isInteger);

  public boolean isSamplePlanar();
  public void requestSampleIsPlanar(boolean isPlanar);

}
