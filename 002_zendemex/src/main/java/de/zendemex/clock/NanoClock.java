/*
 * Singleton clock that reads the JVM's monotonic nanosecond timer, truncated to whole
 * microseconds, and adds the given delta; its zero point is arbitrary, so only differences between
 * readings are meaningful.
 */
package de.zendemex.clock;

public class NanoClock implements Clock
{
  @Override
  public long getMicroseconds(long deltaSinceReference)
  {
    return System.nanoTime()/1000 + deltaSinceReference;
  }

private static final NanoClock INSTANCE = new NanoClock();

  private NanoClock()
  {
  }

  static public NanoClock getInstance()
  {
    return INSTANCE;
  }
}
