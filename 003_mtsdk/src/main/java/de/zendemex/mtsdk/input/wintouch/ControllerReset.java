/*
 * Watches touch sessions for many touches vanishing at once, then runs a supplied reset action
 * after a short delay. addTouch and removedTouch track which session ids are on the surface. Each
 * removal is timestamped, and when the surface becomes empty the recent removals are counted.
 * Thresholds come from system properties and default to 6 points within 100 ms. With a null action
 * every call is a no-op.
 */
package de.zendemex.mtsdk.input.wintouch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class ControllerReset
{

	public static final int DISAPPEAR_POINTS = 6;
	public static final int DISAPPEAR_MILLIS = 100;
	private static final String CONTROLLER_RESET_SIMULTANEAOUS_MILLIS_PROPERTY_KEY = "mtsdk.input.window.controllerResetSimultaneousMillis";
	private static final String CONTROLLER_RESET_SIMULTANEAOUS_POINTS_PROPERTY_KEY = "mtsdk.input.window.controllerResetSimultaneousPoints";
	private static final int RESTART_DELAY = 100;
	private static final Logger log = Logger.getLogger( ControllerReset.class.getName() );
	private static final AtomicInteger count = new AtomicInteger();
	/**
	 * Integer.getInteger returns the default when the property is missing or not a number.
	 */
	private int millis = Integer.getInteger( CONTROLLER_RESET_SIMULTANEAOUS_MILLIS_PROPERTY_KEY, DISAPPEAR_MILLIS );
	private int points = Integer.getInteger( CONTROLLER_RESET_SIMULTANEAOUS_POINTS_PROPERTY_KEY, DISAPPEAR_POINTS );
	private LinkedHashMap<Long, Long> lastRemoveTouchMillis;
	private List<Long> touchesOnTheTable = new ArrayList<>();
	private volatile Timer startTimer;
	private boolean enabled;
	private Runnable reset;

	public ControllerReset( final Runnable resetMethod )
	{
		enabled = null != resetMethod;
		reset = resetMethod;
		if( enabled )
		{
			log.info( String.format( Locale.US, "Reset usb controller when %d points disappear within %dms.", points, millis ) );
			// This insertion-ordered map is capped at `points` entries by removeEldestEntry, so
			// only the most recent removals count. Putting an existing id again updates its time
			// but keeps its position.
			lastRemoveTouchMillis = new LinkedHashMap<Long, Long>( points )
			{
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean removeEldestEntry( Map.Entry<Long, Long> eldest )
				{
					return size() > points;
				}
			};
		}
	}

	public void addTouch( final long s_id )
	{
		if( !enabled )
			return;
		touchesOnTheTable.add( s_id );
	}

	public void removedTouch( final long s_id )
	{
		if( !enabled )
			return;
		lastRemoveTouchMillis.put( s_id, System.currentTimeMillis() );
		// The long id is boxed, so this removes by value rather than by index.
		touchesOnTheTable.remove( s_id );
		if( touchesOnTheTable.size() == 0 )
			allRemoved();
	}

	private void allRemoved()
	{
		final long now = System.currentTimeMillis();
		int recentlyRemoved = 0;
		int maxMillis = 0;
		for( final Long idMillis : lastRemoveTouchMillis.values() )
		{
			final long delta = now - idMillis;
			// Example with defaults: six touches are lifted, the last one now and the earliest 80
			// ms earlier. That gives recentlyRemoved 6 and triggers a reset. If one removal were
			// 120 ms old, only 5 would count.
			if( delta <= millis )
			{
				recentlyRemoved++;
				maxMillis = Math.max( maxMillis, (int)delta );
			}
		}
		if( recentlyRemoved >= points )
		{
			log.severe( String.format( Locale.US, "Remove %d points within %dms. Going to restart controller in %dms. Restart count: %d.", points, maxMillis, RESTART_DELAY, count.incrementAndGet() ) );
			resetController();
		}
	}

	private synchronized void resetController()
	{
		// While a timer is pending, further triggers are dropped, so at most one reset waits at a
		// time. The task clears the field after running the action, which lets a later burst
		// schedule again.
		if( startTimer != null )
			return; // start was already planned, still waiting
		// The timer is a daemon, so a pending reset never keeps the JVM alive.
		startTimer = new Timer( "Reset Controller", true );
		startTimer.schedule( new TimerTask()
		{
			@Override
			public void run()
			{
				reset.run();
				startTimer.cancel();
				startTimer = null;
			}
		}, RESTART_DELAY );
	}

}
