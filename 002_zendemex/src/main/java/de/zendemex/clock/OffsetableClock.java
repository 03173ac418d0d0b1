/*
 * Clock that adds a settable, accumulating offset to a reference clock, which defaults to the
 * shared NanoClock; subclasses shift this offset to restart, pause or re-base their own time.
 */
package de.zendemex.clock;

public class OffsetableClock implements Clock
{
  // the initial value preserves the value of the reference clock
  private long offset = 0;
  protected Clock ref;

  public OffsetableClock()
  {
    this(NanoClock.getInstance());
  }

  public OffsetableClock(Clock ref)
  {
    this.ref = ref;
  }

  public long getOffset()
  {
    return offset;
  }

  synchronized
  public void setOffset(long offset)
  {
    this.offset = offset;
  }

  synchronized
  public void addToOffset(long addToOffset)
  {
    this.offset += addToOffset;
  }

  @Override
  synchronized
  public long getMicroseconds(long deltaMicros)
  {
    // For example, if the reference returns 5000 and the offset is -4000, this clock reads 1000.
    return ref.getMicroseconds(deltaMicros) + offset;
  }
}
