/*
 * Immutable integer ratio, such as a sample aspect ratio, whose equality uses
 * cross-multiplication, so 2:4 equals 1:2.
 */
package de.zendemex.jvideo;

public class Ratio {

	private final int numerator;
	private final int denominator;
	
	public Ratio(int numerator, int denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}
	
	/**
	 * Only the first two elements are used; fewer than two throws ArrayIndexOutOfBoundsException.
	 */
	public Ratio(int... ratio) {
		this.numerator = ratio[0];
		this.denominator = ratio[1];
	}
	
	public int getNumerator() {
		return this.numerator;
	}

	public int getDenominator() {
		return this.denominator;
	}
	
	public double toDouble() {
		return ((double)this.numerator)/((double)this.denominator);
	}
	
	public boolean equals(Object obj) {
		if(!(obj instanceof Ratio)) return false;
		
		// For 2:4 against 1:2 this compares 1*4 with 2*2, both 4.
		return (((Ratio)obj).getNumerator()*this.getDenominator()) == (((Ratio)obj).getDenominator()*this.getNumerator());
	}
	
	public int hashCode() {
		long n = this.numerator;
		long d = this.denominator;
		// All ratios with a zero denominator compare equal to each other.
		if(d == 0) return 0;
		// Reducing to lowest terms with the sign moved to the numerator makes equal ratios hash
		// alike, for example 2:-4 becomes 1:-2, then -1:2.
		long g = gcd(Math.abs(n), Math.abs(d));
		n /= g;
		d /= g;
		if(d < 0) {
			n = -n;
			d = -d;
		}
		return 31*Long.hashCode(n) + Long.hashCode(d);
	}
	
	/**
	 * Euclid's algorithm; callers pass absolute values, so the result is non-negative.
	 */
	private static long gcd(long a, long b) {
		while(b != 0) {
			long t = a % b;
			a = b;
			b = t;
		}
		return a;
	}
	
	public String toString() {
		return this.numerator+":"+this.denominator;
	}
}
