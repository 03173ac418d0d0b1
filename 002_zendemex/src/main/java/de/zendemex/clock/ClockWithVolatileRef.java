package de.zendemex.clock;

public class ClockWithVolatileRef extends OffsetableClock
{
  public ClockWithVolatileRef()
  {
  }

  public ClockWithVolatileRef(Clock ref)
  {
    super(ref);
  }

  public void setRef(Clock ref)
  {
    // keep current time - run unaffected by ref exchange
    setRef(ref, this.ref.getMicroseconds(0));
  }

  /**
   * The new reference takes over at zeroPoint: old reading 500 and new reading 100 add 400 to the
   * offset.
   */
  synchronized
  public void setRef(Clock ref, long zeroPoint)
  {
    // keep current time - run unaffected by ref exchange
    addToOffset(zeroPoint - ref.getMicroseconds(0));
    this.ref = ref;
  }

}
