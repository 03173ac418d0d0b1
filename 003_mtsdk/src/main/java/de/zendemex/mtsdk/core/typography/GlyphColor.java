/*
 * RGB color with float channels in the range 0 to 1. The AWT constructor divides each 0–255
 * component by 255, so 255 becomes 1.0.
 */
package de.zendemex.mtsdk.core.typography;

import java.awt.Color;

public class GlyphColor {
	public float R, G, B;

	public GlyphColor(GlyphColor with) {
		this.R = with.R;
		this.G = with.G;
		this.B = with.B;
	}

	public GlyphColor(float withR, float withG, float withB) {
		this.R = withR;
		this.G = withG;
		this.B = withB;
	}
	
	public GlyphColor(Color c) {
		this.R = c.getRed() / 255.f;
		this.G = c.getGreen() / 255.f;
		this.B = c.getBlue() / 255.f;
	}

	public String toString() {
		return "<" + R + ", " + G + ", " + B + ">";
	}

	/**
	 * This overload does not override Object.equals, so collections never call it; it compares the
	 * channels with exact float equality.
	 */
	boolean equals(GlyphColor other) {
		if (other == null)
			return false;

		return R == other.R && G == other.G && B == other.B;
	}
}
