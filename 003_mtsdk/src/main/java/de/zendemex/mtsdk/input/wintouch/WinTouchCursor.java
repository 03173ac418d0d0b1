/*
 * Turns raw Windows touch points into cursor samples with session ids and velocities. A static map
 * keyed by the raw id keeps the latest cursor per finger. Each new sample reads its predecessor,
 * takes over its session id unless it is a DOWN, and derives velocity from it. UP samples drop the
 * entry, and reset clears all shared state.
 */
package de.zendemex.mtsdk.input.wintouch;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WinTouchCursor
{
	private static final Logger log = Logger.getLogger( WinTouchCursor.class.getName() );

	private static final long startNanos = System.nanoTime();

	public static int MAX_POLLS_PER_SECOND = 100;

	public enum CursorType
	{
		DOWN,
		MOVE,
		UP
	};

	public final CursorType type;
	public final long s_id;

	public final double x;
	public final double y;

	public double velX;
	public double velY;

	/** System.nanoTime() at creation */
	private final long initNanos;

	/**
	 * Shared by all instances, so the order of construction defines each finger's history.
	 */
	static Map<Integer, WinTouchCursor> prevCursors = new HashMap<Integer, WinTouchCursor>();
	private static long currentSid = 0;

	public WinTouchCursor( final CursorType type, final int id, final int x, final int y )
	{
		this.type = type;
		this.x = x;
		this.y = y;

		initNanos = System.nanoTime();

		final WinTouchCursor prevCur = prevCursors.get( id );

		// Calculate sid
		s_id = getSid( type, id, prevCur );

		calcVelocity( prevCur );

		if( type == CursorType.UP )
			prevCursors.remove( id );
		else
			prevCursors.put( id, this );

		if( log.isLoggable( Level.FINER ) )
			log.finer( toString() );
	}

	private void calcVelocity( final WinTouchCursor prevCur )
	{
		// Calculate velocity
		if( prevCur != null )
		{
			final double time = ( initNanos - prevCur.initNanos ) * 1e-9;
			// Samples closer than half a poll interval (5 ms at 100 polls per second) reuse the
			// previous velocity. Otherwise half the previous velocity is added to the displacement
			// rate: 10 px in 0.01 s with a previous 200 px/s gives 1000 + 100 = 1100.
			if( time > 1. / ( 2 * MAX_POLLS_PER_SECOND ) )
			{
				velX = ( x - prevCur.x ) / time + 0.5 * prevCur.velX;
				velY = ( y - prevCur.y ) / time + 0.5 * prevCur.velY;
			}
			else
			{
				velX = prevCur.velX;
				velY = prevCur.velY;
			}
		}
		else
		{
			velY = velX = 0;
		}
	}

	private long getSid( final CursorType type, final int id, WinTouchCursor prevCur )
	{
		long Sid = currentSid;

		// The lookup is repeated here and replaces the passed cursor. A DOWN, or a sample with no
		// predecessor, takes the counter value and advances it, so sessions are numbered 0, 1, and
		// so on.
		if( type != CursorType.DOWN && null != ( prevCur = prevCursors.get( id ) ) )
		{
			// Current cursor is not a start cursor
			// So adopt the session id of the previous cursor
			Sid = prevCur.s_id;
		}
		else
		{
			// New session, new session id
			currentSid++;
		}

		return Sid;
	}

	@Override
	public String toString()
	{
		// t is the time in milliseconds since this class was loaded.
		return String.format( Locale.ENGLISH, type + "(s_id = %d, x = %.0f, y = %.0f, X = %.2f, Y = %.2f, t = %d)", s_id, x, y, velX, velY, (long)( ( initNanos - startNanos ) * 1e-6 ) );
	}

	public static void reset()
	{
		currentSid = 0;
		prevCursors.clear();
	}

}
