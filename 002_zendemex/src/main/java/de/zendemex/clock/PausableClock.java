package de.zendemex.clock;

public class PausableClock extends OffsetableClock implements Clock
{
  private long pauseStartTime;
  private boolean paused = false;

  /**
   * Constructs a PausableClock with reference clock ref.
   */
  public PausableClock(Clock ref)
  {
    super(ref);
  }
  /**
   * Constructs a PausableClock with NanoClock as reference clock.
   */
  public PausableClock()
  {
  }

  synchronized
  public boolean pause()
  {
    if (!paused)
    {
      paused = true;
      // Stores the offset-adjusted time, which getMicroseconds returns unchanged until unpause.
      pauseStartTime = super.getMicroseconds(0);
      return true;
    }
    return false;
  }

  synchronized
  public boolean unpause()
  {
    if (paused)
    {
      // Paused at 1000 and resumed when super reads 1300: the offset drops by 300, so time
      // continues from 1000.
      setOffset(getOffset() - super.getMicroseconds(0) + pauseStartTime); // set offset so that current time is same as before pause
      paused = false;
      return true;
    }
    return false;
  }

  synchronized
  public boolean isPaused()
  {
    return paused;
  }

  synchronized
  public void setPaused(boolean paused)
  {
    if (paused)
    {
      pause();
    }
    else
    {
      unpause();
    }
  }

  @Override
  synchronized
  public long getMicroseconds(long microsSinceReference)
  {
    // While paused the delta argument is ignored.
    return paused ? pauseStartTime : super.getMicroseconds(microsSinceReference);
  }
}
