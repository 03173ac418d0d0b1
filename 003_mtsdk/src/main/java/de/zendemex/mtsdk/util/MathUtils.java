package de.zendemex.mtsdk.util;

/**
 * Math utilities missing in the java standard library.
 */
public class MathUtils
{
	public static double clampTo(double val, double lower, double upper)
	{
		// If lower exceeds upper, upper wins: clampTo(5, 4, 3) is 3.
		return Math.min(upper, Math.max(lower, val));
	}
}
