package de.zendemex.mtsdk.util;

/**
 * Keeps the most recent time/position samples, at most limit of them, and derives speeds from the
 * oldest and newest one.
 */
public class KinematicStatistic
{
	private int limit = 0;
	private final int posLength;
	private CyclicDeque<TimePosPair> list = null;

	public KinematicStatistic(int limit, int posLength)
	{
		// Here limit is still 0 and list still null, so setLimit always creates the deque, because
		// the clamped limit is at least 1.
		setLimit(limit);
		this.posLength = posLength;
	}

	public static class TimePosPair
	{
		private double time;
		private double[] pos;

		private TimePosPair(double time, double... pos)
		{
			this.time = time;
			this.pos = pos;
		}

		public TimePosPair setTime(double time)
		{
			this.time = time;
			return this;
		}

		public double[] getPosArray()
		{
			return pos;
		}
	}

	public void addPos(double time, double pos)
	{
		// A call with exactly one double picks this overload, which writes into the entry's own
		// array.
		assert (posLength == 1);
		addTimeEntry(time).pos[0] = pos;
	}

	public void addPos(double time, double... pos)
	{
		assert (pos != null);
		assert (posLength == pos.length);
		// Stores the caller's array itself, so later writes to that array change this sample.
		addTimeEntry(time).pos = pos;
	}

	/**
	 * Adds a new entry to the time-pos list.
	 *
	 * @param time
	 * Time stamp of the entry.
	 * @return The TimePosPair object that holds the entry for later modification/setting of the position data.
	 */
	public TimePosPair addTimeEntry(double time)
	{
		TimePosPair e;
		if (!list.isFull())
		{
			list.add(e = new TimePosPair(time, new double[posLength]));
		} else
		{
			// When full, the returned entry only gets a new time; its positions keep their
			// previous values until the caller overwrites them.
			e = list.addFirstAsLast().setTime(time);
		}
		return e;
	}

	/**
	 * The current implementation returns just the current speed which is the average speed between the first and last data entry.
	 *
	 * @return The current speed or zero if there are fewer than two entries to estimate it.
	 */
	public double getAverageSpeedNorm()
	{
		return getAverageSpeedComponent(-1);
	}

	/**
	 * The current implementation returns just the current speed which is the average speed between the first and last data entry.
	 *
	 * @param index
	 * Use an index less than 0 to calculate the norm. Otherwise, you can use an index to get the speed of single components.
	 * @return The speed or zero if there are fewer than two entries.
	 */
	public double getAverageSpeedComponent(int index)
	{
		// Needs two samples, because a single one has no time span.
		if (list.size() <= 1)
		{
			return 0;
		}

		final TimePosPair last = list.peekLast(); // current
		final TimePosPair first = list.peekFirst(); // earliest entry

		// Example for index 0: first (t=0, pos 1) and last (t=2, pos 4) give (4 - 1) / 2 = 1.5.
		final double dp = index < 0
		                   ? ArraysAsVectorUtils.arrayDist(last.pos, first.pos)
		                   : last.pos[index] - first.pos[index];
		final double dt = last.time - first.time;

		// Samples must be added in non-decreasing time order.
		if (dt < 0)
		{
			throw new IllegalStateException();
		}

		// For example, dp = 0.5 with equal times gives 0.5 / 1e-9 = 5e8.
		if (dt == 0)
		{
			/* avoid a division by zero by assuming that one nanosecond has elapsed */
			return dp / 1e-9;
		}
		return dp / dt;
	}

	/**
	 * @return The maximum number of elements that this {@link KinematicStatistic} can hold.
	 */
	protected int getLimit()
	{
		return limit;
	}

	/**
	 * Sets the maximum number of elements that to store. All existing data might be lost.
	 */
	protected void setLimit(int limit)
	{
		// A limit below 1 becomes 1. The deque is only rebuilt when the value really changes.
		limit = Math.max(1, limit);

		if (this.limit != limit)
		{
			this.limit = limit;

			final CyclicDeque<TimePosPair> oldList = list;
			list = new CyclicDeque<>(limit);
			if (oldList != null)
			{
				list.addAll(oldList);
			}
		}
	}

	public boolean isAtLimit()
	{
		return size() >= limit;
	}

	public int size()
	{
		return list.size();
	}

	public void clear()
	{
		// Keeps the current limit and drops all samples.
		list = new CyclicDeque<>(limit);
	}

	public int getPosLength()
	{
		return posLength;
	}
}
