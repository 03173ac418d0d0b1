/*
 * Holds one positioned glyph: its char, the WordAtom it belongs to, its x/y position, its advance
 * in both axes and its rotation angle, with a toString that prints every field.
 */
package de.zendemex.mtsdk.core.typography.layout;

public class Character {
    public char c;
    public WordAtom atom;
    
    public double x;
    public double y;
    public double advanceX;
    public double advanceY;
    
    public double angle;
    
    @Override
    public String toString() {
        return "Character [c=" + c + ", atom=" + atom + ", x=" + x + ", y=" + y + ", advanceX=" + advanceX + ", advanceY=" + advanceY + ", angle=" + angle + "]";
    }
}
