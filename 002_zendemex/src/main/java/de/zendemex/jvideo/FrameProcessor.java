/*
 * Common lifecycle for frame processors: updating, optionally with a time delta, then flushing and
 * disposing.
 */
package de.zendemex.jvideo;

public interface FrameProcessor
{
  public void update();
  public void update(long deltaTimeMicros);

  public void flush();

  public void dispose();
}
