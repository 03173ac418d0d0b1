/*
 * Rounds a value to the nearest whole number only when asked.
 */
package de.zendemex.mtsdk.util;

public class RoundTools
{
	public static double roundIfRequested(double v, boolean isRequested)
	{
		return isRequested ? Math.round(v) : v;
	}
}
