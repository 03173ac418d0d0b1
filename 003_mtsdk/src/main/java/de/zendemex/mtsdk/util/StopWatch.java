package de.zendemex.mtsdk.util;

/**
 * Simple timing helper class. Uses the java standard clock.
 */
public class StopWatch
{
	/**
	 * Wall-clock millis, so a change to the system clock shifts the result and can make it
	 * negative.
	 */
	private long startTime;

	/**
	 * Construct and start the clock.
	 */
	public StopWatch()
	{
		start();
	}

	/**
	 * Start the stop watch.
	 *
	 * @return this for method chaining.
	 */
	public StopWatch start()
	{
		startTime = System.currentTimeMillis();
		return this;
	}

	/**
	 * @return The milliseconds elapsed since the last construction or call of {@link #start()}.
	 */
	public long getElapsedMillis()
	{
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * Get the milliseconds elapsed since the last construction or call of {@link #start()} and start again.
	 *
	 * @return The milliseconds elapsed since the last construction or call of {@link #start()}.
	 */
	public long getElapsedMillisAndStartAgain()
	{
		final long el = getElapsedMillis();
		// The restart comes right after reading, so no time is lost between two measured steps.
		start();
		return el;
	}

	/**
	 * @param string Short step description.
	 */
	public void printAndStart(String string)
	{
		printAndStart(string, 0);
	}

	/**
	 * @param string
	 * Short step description.
	 * @param highlightLimitMillis
	 * If positive, durations above this many milliseconds are written to System.err instead of System.out.
	 */
	public void printAndStart(String string, int highlightLimitMillis)
	{
		// An ignore limit of -1 prints every duration, since elapsed is never below 0 unless the
		// clock is changed.
		printAndStart(string, highlightLimitMillis, -1);
	}

	public void printAndStart(String string, int highlightLimitMillis,
		int ignoreLimit)
	{
		// The watch restarts even when the duration is too short to print.
		long elapsed = getElapsedMillisAndStartAgain();
		if (elapsed > ignoreLimit)
		{
			(highlightLimitMillis > 0 && elapsed > highlightLimitMillis ? System.err : System.out).println(string + " took : " + elapsed + " millis");
		}
	}
}
