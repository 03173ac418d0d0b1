package de.zendemex.mtsdk.util;

/**
 * Treats double arrays as vectors.
 */
public class ArraysAsVectorUtils {

	/**
	 * Euclidean distance of two vectors of the same length.
	 */
	public static double arrayDist(double[] a, double[] b) {
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			double d = a[i] - b[i];
			sum += d * d;
		}
		return Math.sqrt(sum);
	}
}
