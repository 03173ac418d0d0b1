package de.zendemex.jvideo;

public class Ratio {

	private final int numerator;
	private final int denominator;
	
	public Ratio(int numerator, int denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}
	
	/**
	 * Uses only the first two values; fewer than two throws ArrayIndexOutOfBoundsException.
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
		// A zero denominator yields Infinity or NaN, not an exception.
		return ((double)this.numerator)/((double)this.denominator);
	}
	
	public boolean equals(Object obj) {
		if(!(obj instanceof Ratio)) return false;
		
		// Compares by cross-multiplying, so 2:4 equals 1:2 because 2*2 == 4*1.
		return (((Ratio)obj).getNumerator()*this.getDenominator()) == (((Ratio)obj).getDenominator()*this.getNumerator());
	}
	
	public String toString() {
		return this.numerator+":"+this.denominator;
	}
}
