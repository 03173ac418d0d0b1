package de.zendemex.mtsdk.plugin.gl;

public class MathUtils {

	/**
	 * Compute the gaussian for the x value with mean and standard deviation.
	 */
	public static double computeGaussian(double x, double mean, double sdev) {
		// Normal density. A sdev of 0 divides by zero; x = mean with sdev = 1 gives about 0.3989.
		return 1/(sdev*Math.sqrt(2*Math.PI))*Math.exp(-Math.pow(x-mean, 2)/(2*Math.pow(sdev, 2)));
	}
	
	/**
	 * Compute a normalized array of gaussian values distributed from from to to.
	 * Normalized the sum of all values will be one.
	 */
	public static double[] computeNormalizedGaussianValues(int from, int to, double mean, double sdev) {
		// The range is inclusive: from -7 to 7 gives 15 entries. If to is below from - 1, the
		// array size is negative and this throws.
		double values[] = new double[to-from+1];
		double sum = 0;
		for (int i=from; i<=to; i++) {
			values[i-from] = computeGaussian(i, mean, sdev);
			sum += values[i-from];
		}
		
		// Dividing by the sum makes the entries add to one, whatever the density's scale factor.
		for (int i=0; i<values.length; i++) {
			values[i] /= sum;
		}

		return values;
	}
	
	/**
	 * Print array of normalized gaussian values
	 */
	public static void printNormalizedGaussianValuesAsShaderArray(int from, int to, double mean, double sdev) {
		double[] values = computeNormalizedGaussianValues(from, to, mean, sdev);
		
		System.out.println("const float gaussian["+values.length+"] = float[](");
		for (int i=0; i<values.length; i++) {
			System.out.println(values[i]+(i<values.length-1?",":""));
		}
		System.out.println(");");
	}
	
	public static void main(String[] args) {
		// Prints a 15-entry kernel for offsets -7..7 with sdev 3.
		printNormalizedGaussianValuesAsShaderArray(-7, 7, 0, 3);
	}
	
}
