package de.zendemex.clock;

/**
 * Counts from 0 after start() or restart(); while looping with a set duration it wraps every
 * duration microseconds.
 */
public class IntervalClock extends OffsetableClock
{
  /* laenge eines gesamtdurchlaufes in mikrosekunden. this.duration < 0 bedeutet, dass
   * dauer  unbekannt / kein ende existiert. verwend setDuration() um dauer festzulegen.
   */
  private long duration = -1;
  private boolean running = false;

  private boolean looping = false;

  /**
   * Constructs an stopped IntervalClock with NanoClock as reference clock.
   */
  public IntervalClock()
  {
  }

  public IntervalClock(Clock ref)
  {
    super(ref);
  }

  /**
   * Sets the offset to <code>-ref.getMicroseconds(0)</code>, thereby counting
   * from 0 as of now, and marks the clock as running.
   */
  private void startInternal()
  {
    // Negating the reference reading makes super.getMicroseconds(0) return 0 at this instant.
    setOffset(-ref.getMicroseconds(0));
    running = true;
  }

  /**
   * Calls startInternal().
   */
  synchronized
  public void restart()
  {
    // Unlike start(), this resets the count to 0 even while running.
    startInternal();
  }

  /**
   * Calls startInternal if currently not running.
   * @return true if action was performed, false otherwise
   */
  synchronized
  public boolean start()
  {
    if (!running)
    {
      startInternal();
      return true;
    }
    return false;
  }

  /**
   * Stops the clock. The next time the clock is started, it will begin at 0.
   * @return true if clock was actually stopped, false if was already stoped before call
   */
  synchronized
  public boolean stop()
  {
    // The offset is left untouched; only the next start or restart resets it.
    if (running)
    {
      running = false;
      return true;
    }
    return false;
  }

  synchronized
  public boolean isLooping()
  {
    return looping;
  }

  /**
  * While looping is on and a duration has been set, getMicroseconds()
  * returns the time elapsed since the start of the current loop.
  *
  * When looping is turned off while running, the offset is shifted so
  * that counting continues from the time within the current loop.
  */
  synchronized
  public void setLooping(boolean looping)
  {
    if (this.looping != looping)
    {
      if (!looping)
      {
        if (running)
        {
          // Must run before this.looping is cleared; otherwise getCurrentLoopStartTime returns 0
          // and the count would jump back to the full elapsed time.
          addToOffset(-getCurrentLoopStartTime(0));
        }
      }
    this.looping = looping;
    }
  }

  /**
  * This method calculates the start time of the current
  * loop, provided looping mode is on and a duration is set.
  * @param  microsSinceReference A parameter passed to getMicroseconds(long)
  */
  private long getCurrentLoopStartTime(long microsSinceReference)
  {
    if (!looping || !isDurationSet())
    {
      return 0;
    }
    long t = super.getMicroseconds(microsSinceReference);
    // Rounds down to a whole number of loops, e.g. t 2500 with duration 1000 gives 2000.
    return duration == 0 ? t : t - (t % duration);
  }

  /**
   * Find out whether this clock's duration has been set.
   * @return true iff the clock's duration has been set.
   */
  synchronized
  public boolean isDurationSet()
  {
    // Any negative value means unset; 0 counts as set.
    return duration >= 0;
  }

  @Override
  synchronized
  public long getMicroseconds(long microsSinceReference)
  {
    if (!running)
    {
      // While stopped the reference is not read; only the delta and the stored offset count.
      return microsSinceReference + super.getOffset();
    }
    if (looping && isDurationSet())
    {
      // Elapsed 2500 with duration 1000 gives 500; the result never exceeds duration.
      return Math.min(super.getMicroseconds(microsSinceReference) - getCurrentLoopStartTime(microsSinceReference),
                         duration);
    }
    return super.getMicroseconds(microsSinceReference);
  }

  public void setRef(Clock ref)
  {
    // keep current time - run unaffected by ref exchange
    setRef(ref, this.ref.getMicroseconds(0));
  }

  synchronized
  public void setRef(Clock ref, long zeroPoint)
  {
    // keep current time - run unaffected by ref exchange
    addToOffset(zeroPoint - ref.getMicroseconds(0));
    this.ref = ref;
  }

  /**
   * Returns the length of a loop in microseconds.
   */
  synchronized
  public long getDuration()
  {
    if (!isDurationSet())
    {
      throw new IllegalStateException();
    }
    return duration;
  }

  /**
   * Sets the length of a loop.
   */
  synchronized
  public void setDuration(long duration)
  {
    // A negative value has the same effect as unsetDuration().
    this.duration = duration;
  }

  /**
   * Unsets the length of a loop.
   */
  synchronized
  public void unsetDuration()
  {
    this.duration = -1;
  }

}
