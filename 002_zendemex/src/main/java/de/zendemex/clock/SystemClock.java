/*
 * Singleton clock built on wall-clock milliseconds scaled to microseconds, so its readings step in
 * whole milliseconds before the delta is added.
 */
package de.zendemex.clock;

public class SystemClock implements Clock
{
  @Override
  public long getMicroseconds(long deltaSinceReference)
  {
    return System.currentTimeMillis()*1000 + deltaSinceReference;
  }

private static final SystemClock INSTANCE = new SystemClock();

  private SystemClock()
  {
  }

  static public SystemClock getInstance()
  {
    return INSTANCE;
  }
}
