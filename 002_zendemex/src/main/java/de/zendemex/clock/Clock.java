/*
 * Source of time in microseconds, shifted by the delta the caller passes in.
 */
package de.zendemex.clock;

public interface Clock
{
  public long getMicroseconds(long deltaMicros);
}
