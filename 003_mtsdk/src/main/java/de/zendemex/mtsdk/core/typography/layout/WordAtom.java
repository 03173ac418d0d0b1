/*
 * Holds a run of characters that share one style on one line. The main constructor builds the run
 * from an Ins instruction and the typesetter's current state: text, width, direction, trailing
 * white space and tag come from the instruction, and font, colours, underline, letter spacing and
 * ascender come from the state. prevWordAtom and nextWordAtom chain atoms together, and chars
 * holds the run's Character objects. The second constructor copies an existing atom.
 */
package de.zendemex.mtsdk.core.typography.layout;

import de.zendemex.mtsdk.core.typography.GlyphColor;
import de.zendemex.mtsdk.core.typography.Ins;
import de.zendemex.mtsdk.core.typography.markup.Tag;

import java.util.ArrayList;
import java.util.List;

/** Character container, having same settings and written sequentially on the same line */
public class WordAtom {

    public Line line;
    public TextTypesettingProg.HyphenationWord word;
    public String atom;

    public double width;
    public double height;

    public double x;
    public double y;
    public double baseline;
    public double yshift; // yalign

    /**
     * The cloning constructor does not copy this list, so a copy starts with no characters.
     */
    public final ArrayList<Character> chars = new ArrayList<Character>();

    public Tag tag;

    public int fontIdx;
    public int dir;
    public GlyphColor color;
    public GlyphColor underlineColor;
    public double underlineWidth;
    public double underlineOffset;
    public boolean underline; // draw underline?
    public double letterspacing;

    public double ascender;

    public double whiteFollow;
    boolean reverse;

    public double horizontalGlyphScale = 1;
    
    
    public double glyphSizeBaseLetterspacing = 0;

    /**
     * Neighbour links of the atom chain.
     */
    public WordAtom prevWordAtom;
    public WordAtom nextWordAtom;

    public List<Character> getChars() {
        return chars;
    }

    /**
     * Styling is read from prog.state at the time of the call, so the state must already hold the
     * run's settings before the atom is created.
     */
    WordAtom(Line line, Ins atom, TextTypesettingProg prog) {
        this.line = line;
        this.atom = atom.sarg;
        // Height is the current font height from the state, while width is the instruction's
        // precomputed darg rather than a value measured here.
        this.height = prog.state.curFontHeight;
        this.width = atom.darg;
        this.fontIdx = prog.state.curFontIdx;
        this.dir = atom.dir;
        this.color = prog.state.curCol;
        this.underlineColor = prog.state.curUnderlineCol;
        this.underlineWidth = prog.state.curUnderlineWidth;
        this.underlineOffset = prog.state.curUnderlineOffset;
        this.underline = prog.state.shallUnderline;
        this.letterspacing = prog.state.curLetterSpacing;
        this.ascender = prog.state.curAscender;
        this.whiteFollow = atom.whiteFollow;
        this.tag = atom.tag;
    }
    
    // cloning constructor
    WordAtom(WordAtom atom) {
        // Copies position, style and links, but not word, chars, baseline, yshift, reverse,
        // horizontalGlyphScale or glyphSizeBaseLetterspacing; these start at their defaults, with
        // scale 1.
        this.line = atom.line;
        this.atom = atom.atom;

        this.x = atom.x;
        this.y = atom.y;
        
        this.height = atom.height;
        this.width = atom.width;
        this.fontIdx = atom.fontIdx;
        this.dir = atom.dir;
        this.color = atom.color;
        this.underlineColor = atom.underlineColor;
        this.underlineWidth = atom.underlineWidth;
        this.underlineOffset = atom.underlineOffset;
        this.underline = atom.underline;
        this.letterspacing = atom.letterspacing;
        this.ascender = atom.ascender;
        this.whiteFollow = atom.whiteFollow;
        this.tag = atom.tag;

        // The neighbours are not updated, so they still point to the original atom and not to this
        // copy.
        this.prevWordAtom = atom.prevWordAtom;
        this.nextWordAtom = atom.nextWordAtom;
    }

    @Override
    public String toString() {
        return "WordAtom [word=" + word + ", atom=" + atom + ", width=" + width + ", height=" + height + ", x=" + x + ", y=" + y + ", baseline=" + baseline + ", chars=" + chars + ", tag=" + tag + ", fontIdx=" + fontIdx + ", dir=" + dir + ", color=" + color + ", underline=" + underline + ", letterspacing=" + letterspacing + ", ascender=" + ascender + ", whiteFollow=" + whiteFollow + ", reverse=" + reverse + ", horizontalGlyphScale=" + horizontalGlyphScale + ", glyphSizeBaseLetterspacing=" + glyphSizeBaseLetterspacing + "]";
    }
}
