package de.zendemex.clock;

/**
 * Interval clock whose reference is a pausable clock, so pausing freezes the interval time without
 * stopping it.
 */
public class PausableIntervalClock implements Clock
{
  private PausableClock pausableClock = new PausableClock();
  /**
   * Reading the pausable clock lets pause and unpause shift time underneath while start, stop and
   * looping still apply.
   */
  private IntervalClock intervalClock = new IntervalClock(pausableClock);

  /**
   * Calls pause on the PausableClock and returns what it returns.
   */
  public boolean pause()
  {
    return pausableClock.pause();
  }

  /**
   * Calls unpause on the PausableClock and returns what it returns.
   */
  public boolean unpause()
  {
    return pausableClock.unpause();
  }

  /**
   * Calls isPaused on the PausableClock and returns what it returns.
   */
  public boolean isPaused()
  {
    return pausableClock.isPaused();
  }

  /**
   * Calls setPaused on the PausableClock with the given argument.
   */
  public void setPaused(boolean paused)
  {
    pausableClock.setPaused(paused);
  }

  /**
   * Calls start() on the IntervalClock and returns what it returns.
   */
  public boolean start()
  {
    // Starting while paused sets 0 at the frozen time; counting resumes from 0 after unpause.
    return intervalClock.start();
  }

  /**
   * Calls restart() on the IntervalClock.
   */
  public void restart()
  {
    intervalClock.restart();
  }

  /**
   * Calls stop() on the IntervalClock and returns what it returns.
   */
  public boolean stop()
  {
    return intervalClock.stop();
  }

  /**
   * Calls isLooping() on the IntervalClock and returns what it returns.
   *
   */
  public boolean isLooping()
  {
    return intervalClock.isLooping();
  }

  /**
   * Calls setLooping() on the IntervalClock with the given argument.
   */
  public void setLooping(boolean looping)
  {
    intervalClock.setLooping(looping);
  }

  /**
   * Calls getMicroseconds on the IntervalClock.
   */
  @Override
  public long getMicroseconds(long microsSinceReference)
  {
    // While stopped this returns delta plus offset and the pause state has no effect.
    return intervalClock.getMicroseconds(microsSinceReference);
  }

  /**
   * Calls getDuration on the IntervalClock.
   */
  public long getDuration()
  {
    return intervalClock.getDuration();
  }

  /**
   * Calls setDuration on the IntervalClock.
   */
  public void setDuration(long duration)
  {
    intervalClock.setDuration(duration);
  }

  /**
   * Calls unsetDuration on the IntervalClock.
   */
  public void unsetDuration()
  {
    intervalClock.unsetDuration();
  }

  /**
   * Calls isDurationSet on the IntervalClock.
   *
   */
  public boolean isDurationSet()
  {
    return intervalClock.isDurationSet();
  }

  /**
   * Calls intervalClock.getOffset().
   *
   */
  public long getOffset()
  {
    return intervalClock.getOffset();
  }

  /**
   * Calls intervalClock.setOffset(long offset).
   */
  public void setOffset(long offset)
  {
    // This offset belongs to the interval clock; start() and restart() overwrite it, and the
    // pausable clock's offset is separate.
    intervalClock.setOffset(offset);
  }

  /**
   * Calls intervalClock.addToOffset(long addToOffset).
   */
  public void addToOffset(long addToOffset)
  {
    intervalClock.addToOffset(addToOffset);
  }
}
