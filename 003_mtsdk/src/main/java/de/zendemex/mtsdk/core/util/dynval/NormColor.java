/*
 * RGBA colour with double channels in 0..1, built from an AWT Color or a packed int;
 * Gradient.evalAt fills one.
 */
package de.zendemex.mtsdk.core.util.dynval;

import java.awt.Color;

public class NormColor {
    public double r;
    public double g;
    public double b;
    public double a;
    
    public NormColor() {
        r=g=b = a= 0;
    }
    public NormColor(int col) {
        setFrom(col);
    }
    
    
    public NormColor(Color awtColor) {
        setFrom(awtColor);
    }
    
    public void setFrom(Color awtColor) {
        r = awtColor.getRed()/255.;
        g = awtColor.getGreen()/255.;
        b = awtColor.getBlue()/255.;
        a = awtColor.getAlpha()/255.;
    }
    
    /**
     * Reads 0xRRGGBB and ignores the top byte, setting alpha to 1; 0x336699 gives r 0.2, g 0.4, b
     * 0.6.
     */
    public void setFrom(int col) {
        b = (col&0xff)/255.;
        g = ((col>>8)&0xff)/255.;
        r = ((col>>16)&0xff)/255.;
        a = 1;
    }
    
    /**
     * Exact == comparison of all four channels. As an overload taking NormColor, it is chosen only
     * when the argument's static type is NormColor.
     */
    public boolean equals(NormColor other) {
        return other.r == r && other.g == g && other.b == b && other.a == a;
    }
    
    public String toString() {
        return "["+r+", "+g+", "+b+", "+a+"]";
    }

}
