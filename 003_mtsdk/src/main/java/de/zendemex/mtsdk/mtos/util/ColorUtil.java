/*
 * Packs and unpacks 32-bit colors laid out as 0xAARRGGBB, one byte per channel at the shift
 * constants, and compares two such colors channel by channel within a tolerance. Channels are
 * masked to their lowest byte on the way in, and getColor(int, double) builds a java.awt.Color
 * with alpha.
 */
package de.zendemex.mtsdk.mtos.util;

import java.awt.Color;

/**
 * Color Utility
 */
public class ColorUtil {

    public static final int BLUE_SHIFT = 0;
    public static final int GREEN_SHIFT = BLUE_SHIFT + 8;
    public static final int RED_SHIFT = GREEN_SHIFT + 8;
    public static final int ALPHA_SHIFT = RED_SHIFT + 8;
    private static final int BYTE_MASK = 0xFF;

    
    /**
     * The unsigned shift and the byte mask give 0..255 for every channel, even when the alpha byte
     * makes the int negative.
     */
    public static final int getRed(int ARGBColor) {
        return (ARGBColor >>> RED_SHIFT) & BYTE_MASK;
    }

    public static final int getGreen(int ARGBColor) {
        return (ARGBColor >>> GREEN_SHIFT) & BYTE_MASK;
    }

    public static final int getBlue(int ARGBColor) {
        return (ARGBColor >>> BLUE_SHIFT) & BYTE_MASK;
    }

    /**
     * The result is bits 24..31 as 0..255.
     */
    public static final int getAlphaInColorWithAlpha (int ARGBColor) {
        ARGBColor >>>= ALPHA_SHIFT;
        ARGBColor &= BYTE_MASK;
        return ARGBColor;
    }

    /**
     * Leaves the alpha byte zero, and only the low byte of each argument counts; getColor(255,
     * 128, 0) gives 0x00FF8000, and a red of 256 would count as 0.
     */
    public static final int getColor (int red, int green, int blue) {
        red &= BYTE_MASK;
        red <<= RED_SHIFT;
        green &= BYTE_MASK;
        red |= (green << GREEN_SHIFT);
        blue &= BYTE_MASK;
        red |= (blue << BLUE_SHIFT);
        return red;
    }

    public static final int getColorWithAlpha (int red, int green, int blue, int alpha) {
        red &= BYTE_MASK;
        red <<= RED_SHIFT;
        green &= BYTE_MASK;
        red |= (green << GREEN_SHIFT);
        blue &= BYTE_MASK;
        red |= (blue << BLUE_SHIFT);
        alpha &= BYTE_MASK;
        red |= (alpha << ALPHA_SHIFT);
        return red;
    }

    /**
     * @param color ARGB value
     * @param alpha alpha value between 0 and 1
     * @return java.awt.Color value
     */
    public static final Color getColor (final int color, final double alpha) {
        // Alpha in [0, 1] is scaled to 0..255 and ORed into the top byte, so 0.5 becomes 127; bits
        // already in color's top byte stay set.
        return new Color((((int) (alpha * 255)) << ALPHA_SHIFT) | color, true);
    }

    public static boolean colorDiffers(int color1ARGB, int color2ARGB) {
        return colorDiffers(color1ARGB, color2ARGB, 0, true);
    }
    
    public static boolean colorDiffers(int color1ARGB, int color2ARGB, int tolerance) {
        return colorDiffers(color1ARGB, color2ARGB, tolerance, true);
    }
    
    /**
     * Equal ints never differ; with tolerance zero any other pair does, alpha bits included.
     * Otherwise a channel differs when its absolute difference exceeds tolerance, so blue 10 and
     * 14 with tolerance 5 match, and alpha is only checked when ignoreAlpha is false.
     */
    public static boolean colorDiffers(int color1ARGB, int color2ARGB, int tolerance, boolean ignoreAlpha) {
        if (color1ARGB == color2ARGB) {
            return false;
        } else if (tolerance == 0) {
            return true;
        }
        
        int delta;
        
        delta = Math.abs(getBlue(color1ARGB) - getBlue(color2ARGB));
        if (delta > tolerance || delta > tolerance) return true;
        delta = Math.abs(getGreen(color1ARGB) - getGreen(color2ARGB));
        if (delta > tolerance || delta > tolerance) return true;
        delta = Math.abs(getRed(color1ARGB) - getRed(color2ARGB));
        if (delta > tolerance || delta > tolerance) return true;
        if (ignoreAlpha) return false;
        delta = Math.abs(getAlphaInColorWithAlpha(color1ARGB) - getAlphaInColorWithAlpha(color2ARGB));
        if (delta > tolerance || delta > tolerance) return true;
        
        return false;
    }    
}
