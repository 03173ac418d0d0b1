/*
 * Mutable record for one laid-out line, whose package-private fields the typesetter fills. It
 * stores position and size, the Characters and WordAtoms placed on it, the largest font metrics
 * seen on it, values for the bidi visual walk, and flags for explicit breaks and a prepended atom.
 * Public getters expose position, size, baseline and contents; only x and y have setters.
 */
package de.zendemex.mtsdk.core.typography.layout;

import java.util.ArrayList;
import java.util.List;

public class Line {

    /**
     * Compared against maxLines by DefaultLayoutMaster.truncateTextBeforeLine.
     */
    int number;
    double x;
    double y;
    /**
     * width feeds the alignment offset in DefaultLayoutMaster.endLine, and height plus maxLeading
     * is the vertical step to the next line.
     */
    double width;
    double height;
    double baseline;
    /**
     * getChars returns this list itself, so callers share it and changes made through them show up
     * here.
     */
    final ArrayList<Character> chars = new ArrayList<Character>(30);
    final List<WordAtom> atoms = new ArrayList<WordAtom>();
    
    double maxFontHeight;
    double maxLeading;
    double maxAscender;
    double maxDescender;
    double maxLineHeight;

    // bidi visual walk
    int highestLevel = 0;
    /**
     * Bidi levels are never negative and odd levels run right to left, so -1 lies outside every
     * valid level.
     */
    int lowestOddLevel = -1;
    double whiteFollow = 0D;

    boolean explicitLineBreak = false;
    
    public boolean keepExistingPrepend;
    public WordAtom prependAtom = null;
    
    /**
     * Returns the live list, not a copy.
     */
    public List<WordAtom> getAtoms() {
        return atoms;
    }

    public int getNumber() {
        return number;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double value) {
        x = value;
    }

    public void setY(double value) {
        y = value;
    }

    public double getBaseline() {
        return baseline;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
    
    public ArrayList<Character> getChars() {
        return chars;
    }

    @Override
    public String toString() {
        return "Line [number=" + number + ", x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + ", baseline=" + baseline + ", chars=" + chars + ", atoms=" + atoms + ", maxFontHeight=" + maxFontHeight + ", maxLeading=" + maxLeading + ", maxAscender=" + maxAscender + ", maxDescender=" + maxDescender + ", maxLineHeight=" + maxLineHeight + ", highestLevel=" + highestLevel + ", lowestOddLevel=" + lowestOddLevel + ", whiteFollow=" + whiteFollow + ", explicitLineBreak=" + explicitLineBreak + ", keepExistingPrepend=" + keepExistingPrepend + ", prependAtom=" + prependAtom + "]";
    }
}
