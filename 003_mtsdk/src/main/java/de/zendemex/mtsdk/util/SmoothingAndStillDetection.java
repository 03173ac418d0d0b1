/*
 * Smooths streams of 2D position and rotation samples, one stream per numeric id, and flags
 * whether each stream has come to rest. Callers register an id with add, feed samples through
 * update, and take the final value with remove. Position is smoothed before rotation because it
 * writes the shared positionStrength field, which the rotation step reads to change its own
 * smoothing. Large changes pass through almost unsmoothed, small jitter is damped, and a run of
 * quiet updates clears the moving flags.
 */
package de.zendemex.mtsdk.util;

import java.util.HashMap;

public class SmoothingAndStillDetection
{
	/**
	 * Position deviation at which position smoothing falls to zero; deviations above it also mark
	 * the value as moving.
	 */
	private final double MAX_POS_STRENGTH = 10;
	private final double MAX_ROTATION_STRENGTH = 5;
	private double positionFactor;
	private double rotationFactor;
	private HashMap<Long, SmoothedValue> smoothedValues = new HashMap<Long, SmoothedValue>();
	/**
	 * Deviation of the latest position sample from its slow average, written by smoothPosition and
	 * read by smoothRotation in the same call, so it always holds the most recent id's value.
	 */
	private double positionStrength;
	/**
	 * The min value applies while the position is still and the max value once positionStrength
	 * reaches positionStrengthMaxRotReduction.
	 */
	private double maxRotStrengthReduction = 0.1;
	private double minRotStrengthReduction = 0.3;
	private double positionStrengthMaxRotReduction = 10;

	/**
	 * x, y and rotationDeg are the smoothed output; the fields ending in 1 are a slow running
	 * average used only to measure deviation.
	 */
	public class SmoothedValue
	{
		private double x;
		private double y;
		private double rotationDeg;
		private double x1;
		private double y1;
		private double rotationDeg1;

		private boolean isRotating = true;
		private boolean isPositionChanging = true;
		private int rotationStillCount = 0;
		private int positionStillCount = 0;

		/**
		 * Seeding both the output and the average with the first sample keeps the first updates
		 * from being pulled toward zero.
		 */
		public SmoothedValue(double x, double y, double rotationDeg)
		{
			this.x1 = this.x = x;
			this.y1 = this.y = y;
			this.rotationDeg1 = this.rotationDeg = rotationDeg;
		}

		/**
		 * @return the rotationDeg
		 */
		public double getRotationDeg()
		{
			return rotationDeg;
		}

		/**
		 * @return the x
		 */
		public double getX()
		{
			return x;
		}

		/**
		 * @return the y
		 */
		public double getY()
		{
			return y;
		}

		/**
		 * @return the isRotating
		 */
		public boolean isRotating()
		{
			return isRotating;
		}

		/**
		 * @return the isPositionChanging
		 */
		public boolean isPositionChanging()
		{
			return isPositionChanging;
		}


	}

	public SmoothingAndStillDetection()
	{
		this(0d, 0d);
	}

	/**
	 * Constructs a smoothing filter.
	 *
	 * @param positionFactorLog10
	 * Factor to smooth position where 0 means no smoothing and larger
	 *  values smooth more strongly.
	 * @param rotationFactorLog10
	 * Factor to smooth rotation where 0 means no smoothing and larger
	 *  values smooth more strongly.
	 */
	public SmoothingAndStillDetection(double positionFactorLog10, double rotationFactorLog10)
	{
		setPositionFactorLog10(positionFactorLog10);
		setRotationFactorLog10(rotationFactorLog10);
	}

	/**
	 * Replaces any state under the same id, restarting its averages and still counters.
	 */
	public void add(long sId, double x, double y, double rotationDeg)
	{
		smoothedValues.put(sId, new SmoothedValue(x, y, rotationDeg));
	}

	/**
	 * The id must have been registered with add; otherwise sv is null and smoothPosition throws
	 * NullPointerException.
	 */
	public SmoothedValue update(long sId, double x, double y, double rotationDeg)
	{
		SmoothedValue sv = smoothedValues.get(sId);

		smoothPosition(sv, x, y);
		smoothRotation(sv, rotationDeg);

		return sv;
	}

	public SmoothedValue remove(long sId, double x, double y, double rotationDeg)
	{
		SmoothedValue sv = smoothedValues.remove(sId);

		smoothPosition(sv, x, y);
		smoothRotation(sv, rotationDeg);

		return sv;
	}

	/**
	 * Here t weights the second argument; callers pass the previous value there, so t = 0.9 keeps
	 * 90 percent of the old value.
	 */
	private double lerp(double from, double to, double t)
	{
		return (1 - t) * from + t * to;
	}

	/**
	 * @param sv
	 * @param x
	 * @param y
	 */
	private void smoothPosition(SmoothedValue sv, double x, double y)
	{

		sv.x1 = lerp(x, sv.x1, 0.9);
		sv.y1 = lerp(y, sv.y1, 0.9);

		positionStrength = Math.sqrt(Math.pow(x - sv.x1, 2) + Math.pow(y - sv.y1, 2));

		// Smoothing shrinks linearly with deviation: with positionFactor 0.9 and positionStrength
		// 5 it is 0.9 * (1 - 5/10) = 0.45, and from 10 upward it is 0, so the output jumps to the
		// raw sample.
		final double smoothing = positionFactor * (1 - (Math.min(positionStrength, MAX_POS_STRENGTH) / MAX_POS_STRENGTH));
		sv.x = lerp(x, sv.x, smoothing);
		sv.y = lerp(y, sv.y, smoothing);

		final double strength = Math.sqrt(Math.pow(x - sv.x, 2) + Math.pow(y - sv.y, 2));

		// Otherwise isPositionChanging clears after 11 quiet updates in a row.
		if (positionStrength > MAX_POS_STRENGTH || strength > MAX_POS_STRENGTH)
		{
			sv.positionStillCount = 0;
			sv.isPositionChanging = true;
		} else if (sv.isPositionChanging)
		{
			sv.positionStillCount++;
			if (sv.positionStillCount > 10)
			{
				sv.isPositionChanging = false;
			}
		}
	}


	private void smoothRotation(SmoothedValue sv, double rotationDeg)
	{

		// Normalizes the average to [0, 360) and shifts the sample by 360 to lie within 180
		// degrees of it; e.g. average 350 and sample 5 gives -345, so the sample becomes 365.
		sv.rotationDeg1 = ((sv.rotationDeg1 % 360.0) + 360.0) % 360.0;
		if (rotationDeg - sv.rotationDeg1 < -180.0)
		{
			rotationDeg += 360.0;
		}

		if (rotationDeg - sv.rotationDeg1 > 180.0)
		{
			rotationDeg -= 360.0;
		}

		// This average follows the unwrapped samples and is normalized before the next comparison.
		sv.rotationDeg1 = lerp(rotationDeg, sv.rotationDeg1, 0.9);

		final double strength = Math.abs(rotationDeg - sv.rotationDeg1);

		// With the defaults, a still position gives reduction 0.3 and a positionStrength of 10 or
		// more gives 0.1; with rotationFactor 0.9 and strength 5, smoothing is then 0.63 when
		// still and 0.81 when moving.
		final double positionStrengthFactor = Math.max(0, Math.min(1, positionStrength / getPositionStrengthMaxRotReduction()));
		final double strengthReductionPositionChanging = lerp(getMinRotStrengthReduction(), getMaxRotStrengthReduction(), positionStrengthFactor);
		final double smoothing = rotationFactor
								* (1 - ((strengthReductionPositionChanging * Math.min(strength, MAX_ROTATION_STRENGTH)) / MAX_ROTATION_STRENGTH));

		// Unwraps again relative to the smoothed output, which can differ from the average.
		if (rotationDeg - sv.rotationDeg < -180.0)
		{
			rotationDeg += 360.0;
		}

		if (rotationDeg - sv.rotationDeg > 180.0)
		{
			rotationDeg -= 360.0;
		}

		sv.rotationDeg = lerp(rotationDeg, sv.rotationDeg, smoothing);
		sv.rotationDeg = ((sv.rotationDeg % 360.0) + 360.0) % 360.0;

		// Rotation counts as still after 6 updates in a row whose deviation is at most half a
		// degree.
		if (strength > 0.5)
		{
			sv.rotationStillCount = 0;
			sv.isRotating = true;
		} else if (sv.isRotating)
		{
			sv.rotationStillCount++;
			if (sv.rotationStillCount > 5)
			{
				sv.isRotating = false;
			}
		}
	}

	/**
	 * @return the positionFactorLog10, at least 0
	 */
	public double getPositionFactorLog10()
	{
		// Inverts the setter: a factor of 0.99 gives -log10(0.01) / 10 = 0.2; negative settings
		// yield a negative factor, which this clamps to 0.
		return Math.max(0, -Math.log10(1 - positionFactor) / 10);
	}

	/**
	 * @param positionFactorLog10 the positionFactor to set
	 */
	public void setPositionFactorLog10(double positionFactorLog10)
	{
		// 0 gives factor 0 (no smoothing), 0.1 gives 0.9 and 0.2 gives 0.99, so larger settings
		// push the factor toward 1.
		this.positionFactor = 1 - Math.pow(10, -positionFactorLog10 * 10);
	}

	/**
	 * @return the rotationFactorLog10, at least 0
	 */
	public double getRotationFactorLog10()
	{
		return Math.max(0, - Math.log10(1 - rotationFactor) / 10);
	}

	/**
	 * @param rotationFactorLog10 the rotationFactor to set
	 */
	public void setRotationFactorLog10(double rotationFactorLog10)
	{
		this.rotationFactor = 1 - Math.pow(10, -rotationFactorLog10 * 10);
	}

	/**
	 * @return the maxRotStrengthReduction
	 */
	public double getMaxRotStrengthReduction()
	{
		return maxRotStrengthReduction;
	}

	/**
	 * @param maxRotStrengthReduction the maxRotStrengthReduction to set
	 */
	public void setMaxRotStrengthReduction(double maxRotStrengthReduction)
	{
		this.maxRotStrengthReduction = maxRotStrengthReduction;
	}

	/**
	 * @return the minRotStrengthReduction
	 */
	public double getMinRotStrengthReduction()
	{
		return minRotStrengthReduction;
	}

	/**
	 * @param minRotStrengthReduction the minRotStrengthReduction to set
	 */
	public void setMinRotStrengthReduction(double minRotStrengthReduction)
	{
		this.minRotStrengthReduction = minRotStrengthReduction;
	}

	/**
	 * @return the positionStrengthMaxRotReduction
	 */
	public double getPositionStrengthMaxRotReduction()
	{
		return positionStrengthMaxRotReduction;
	}

	/**
	 * @param positionStrengthMaxRotReduction the positionStrengthMaxRotReduction to set
	 */
	public void setPositionStrengthMaxRotReduction(double positionStrengthMaxRotReduction)
	{
		this.positionStrengthMaxRotReduction = positionStrengthMaxRotReduction;
	}

}
