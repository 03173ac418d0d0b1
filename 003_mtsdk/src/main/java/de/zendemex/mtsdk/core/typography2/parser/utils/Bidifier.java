/*
 * Splits the document into bidi paragraphs, runs java.text.Bidi over the flattened text of each
 * one, and rewrites its atoms so that every resulting atom has a single embedding level. analyze
 * picks the units: each PARAGRAPH whose first child is not itself a PARAGRAPH, plus the stretches
 * of elements before, between and after them. For each unit, analyzeParagraph gets the text from
 * getParagraphText and then walks the same elements again with a running index into that text.
 * Both passes must therefore count an atom by its length and a whitespace or linebreak as one
 * character. Atoms are replaced by shaped, possibly mirrored copies tagged under PROPERTY_BIDI.
 */
package de.zendemex.mtsdk.core.typography2.parser.utils;

import android.icu.text.ArabicShaping;

import de.zendemex.mtsdk.core.typography.BidiMirror;
import de.zendemex.mtsdk.core.typography2.data.text.Document;
import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.utils.ElementIterator;
import de.zendemex.mtsdk.core.typography2.utils.ElementRangeIterator;
import de.zendemex.mtsdk.core.typography2.utils.ElementTreeIterator;

import java.text.Bidi;

public class Bidifier {
    /**
     * Attached under PROPERTY_BIDI. baseLevel is the paragraph level from Bidi (even for
     * left-to-right, odd for right-to-left), and bidiLevel is the level of the tagged run or
     * whitespace. The private constructor means only Bidifier creates these.
     */
    public final static class BidiProperties {
        private BidiProperties(int baseLevel, int bidiLevel) {
            this.baseLevel = baseLevel;
            this.bidiLevel = bidiLevel;
        }

        public final int baseLevel;
        public final int bidiLevel;
    }
    
    public final static String PROPERTY_BIDI = "property_bidi";

    /**
     * One shared shaper replaces Arabic letters by their contextual forms in logically ordered
     * text, and it lets the output length differ from the input length.
     */
    private final static ArabicShaping SHAPER = new ArabicShaping(ArabicShaping.LETTERS_SHAPE |
                                                            ArabicShaping.TEXT_DIRECTION_LOGICAL |
                                                            ArabicShaping.LENGTH_GROW_SHRINK);

    /** Analyzes a document tree and splits atoms where the bidi level within one atom changes. */
    public static void analyze(Document document, String baseDirectionString) {
        // Any other value, including null, lets Bidi take the direction from the first strong
        // character of each unit, falling back to left-to-right.
        int baseDirection = Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT;
        if ("lr".equals(baseDirectionString)) {
            baseDirection = Bidi.DIRECTION_LEFT_TO_RIGHT;
        } else if ("rl".equals(baseDirectionString)) {
            baseDirection = Bidi.DIRECTION_RIGHT_TO_LEFT;
        }

        ElementTreeIterator<TextElement> trav = new ElementTreeIterator<TextElement>(document);

        TextElement paragraphBegin = document;
        TextElement currentElement = document;

        while (currentElement != null)
        {
            // Only a paragraph that directly holds content forms a unit; a paragraph that wraps
            // further paragraphs is walked into so that its inner paragraphs are found.
            if (currentElement.type == TextElement.Type.PARAGRAPH &&
                    currentElement.getFirstChild() != null &&
                    currentElement.getFirstChild().type != TextElement.Type.PARAGRAPH) {

                if (paragraphBegin != currentElement) {
                    // text between the previous paragraph and this one
                    analyzeParagraph(new ElementRangeIterator<TextElement>
                                        (paragraphBegin, currentElement), baseDirection);
                }
                // the paragraph itself
                analyzeParagraph(new ElementTreeIterator<TextElement>
                                    (currentElement), baseDirection);

                // move past the paragraph and all of its descendants
                ElementTreeIterator<TextElement> sub = new ElementTreeIterator<TextElement>(currentElement);
                // trav still points at the paragraph, so one next() per subtree element, the
                // paragraph included, leaves it on the first element after the subtree, or on null
                // at the end of the tree.
                sub.reset();
                for (TextElement e = sub.current(); e != null; e = sub.next()) {
                    currentElement = trav.next();
                }
                paragraphBegin = currentElement;
            } else {
                currentElement = trav.next();
            }
        }

        // Process last paragraph
        if (paragraphBegin != null) {
            if (paragraphBegin == document) {
                analyzeParagraph(new ElementTreeIterator<TextElement>
                                    (document), baseDirection);
            } else {
                analyzeParagraph(new ElementRangeIterator<TextElement>
                                    (paragraphBegin, document), baseDirection);
            }
        }
    }

    /**
     * Builds the string handed to Bidi: atom data verbatim, each whitespace as one space, each
     * linebreak as a newline, and nothing for other types. These lengths define the indexes used
     * in analyzeParagraph.
     */
    private static String getParagraphText(ElementIterator<TextElement> iterator) {
        final StringBuilder s = new StringBuilder();

        iterator.reset();
        TextElement elem = iterator.current();

        while (elem != null) {
            if (elem.type == TextElement.Type.ATOM) {
                s.append(elem.data);
            }
            else if (elem.type == TextElement.Type.WHITESPACE) {
                s.append(" ");
            }
            else if (elem.type == TextElement.Type.LINEBREAK) {
                s.append("\n");
            }

            elem = iterator.next();
        }

        return s.toString();
    }

    private static void analyzeParagraph(ElementIterator<TextElement> iterator, int baseDirection)
    {
        String fullText = getParagraphText(iterator);

        Bidi bidi = new Bidi(fullText, baseDirection);
        int baseLevel = bidi.getBaseLevel();

        iterator.reset();
        TextElement elem = iterator.current();

        int index = 0;

        while (elem != null)
        {
            if (elem.type == TextElement.Type.ATOM) {

                String text = (String) elem.data;
                int levelAtCurrentPosition = bidi.getLevelAt(index);
                boolean onlyOneLevel = true;

                System.out.println("Text: " + text + " " + levelAtCurrentPosition);

                for (int i = 0; i < text.length(); i++) {
                    int levelAtCharacter = bidi.getLevelAt(index + i);
                    if (levelAtCurrentPosition != levelAtCharacter) {
                        onlyOneLevel = false;
                        break;
                    }
                }

                // The successor is fetched before the atom is replaced, so the walk continues from
                // the atom's old place in the tree.
                TextElement nextElement = iterator.next();

                if (onlyOneLevel) {
                    elem.replaceBy(createShapedTextElement(text, levelAtCurrentPosition, baseLevel));
                } else {
                    TextElement group = elem.replaceBy(new TextElement(TextElement.Type.GROUP));
                    int currentBidi = levelAtCurrentPosition;
                    int lastChangeAt = 0;
                    // The loop runs one past the end with a -1 sentinel so that the last run is
                    // flushed. Example: "abXY" with levels 0,0,1,1 closes "ab" at level 0 when i
                    // is 2, and closes "XY" at level 1 when i is 4.
                    for (int i = 0; i <= text.length(); i++) {
                        int levelAtCharacter = i == text.length() ? -1
                                                                  : bidi.getLevelAt(index + i);
                        if (i == text.length() || currentBidi != levelAtCharacter) {
                            group.addChild(createShapedTextElement(text.substring(lastChangeAt, i),
                                    currentBidi, baseLevel));
                            currentBidi = levelAtCharacter;
                            lastChangeAt = i;
                        }
                    }
                }

                // The index advances by the unshaped length, because shaping may change the length
                // while Bidi indexes refer to the text from getParagraphText.
                index += text.length();
                elem = nextElement;
            } else if (elem.type == TextElement.Type.WHITESPACE ||
                       elem.type == TextElement.Type.LINEBREAK) {

                // Whitespace is tagged with its own level and a linebreak is not, but both take up
                // one character of the Bidi text.
                if (elem.type == TextElement.Type.WHITESPACE) {
                    elem.addProperty(PROPERTY_BIDI, new BidiProperties(baseLevel, bidi.getLevelAt(index)));
                }

                index++;
                elem = iterator.next();
            } else {
                elem = iterator.next();
            }
        }
    }

    /**
     * Builds the replacement atom for a run of one level. The run is shaped first; on an odd
     * level, every character that BidiMirror.conv maps to a different one is swapped for it.
     */
    private static TextElement createShapedTextElement(String text, int currentBidi, int baseLevel) {
        System.out.println("Shaping: " + text);

        String shapedText = SHAPER.shape(text);
        if ((currentBidi % 2) != 0) { // odd levels are RTL
            // The builder is created only at the first swapped character, so a run without such
            // characters keeps the shaped string as it is.
            StringBuilder b = null;
            for (int i = 0; i < shapedText.length(); i++) {
                char in = shapedText.charAt(i);
                char out = BidiMirror.conv(in);
                if (in != out) { // mirrored
                    if (b == null) { // warm up the string builder
                        b = new StringBuilder(shapedText.length());
                        b.append(shapedText);
                    }
                    b.setCharAt(i, out);
                }
            }
            if (b != null) {
                shapedText = b.toString();
            }
        }

        System.out.println("Result: " + shapedText + " Level: " + currentBidi);

        return (new TextElement(TextElement.Type.ATOM, shapedText)).addProperty(PROPERTY_BIDI,
                new BidiProperties(baseLevel, currentBidi));
    }

}
