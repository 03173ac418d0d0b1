/*
 * Stretches a nearly full line to a target width. It widens glyphs, adds letterspacing in
 * proportion to glyph width, and enlarges whitespace, then places every character again from the
 * line's x and stores the new width. Lines with no characters, lines with an explicit break, and
 * lines more than 20% short are left as they are.
 */
package de.zendemex.mtsdk.core.typography2.layout.justification;

import de.zendemex.mtsdk.core.typography2.data.rendering.CharacterElement;
import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.layout.TextLayouter;

public class Justificator {

    public static void doJustification(TextLayouter.Line line, double width) {

        double lineEndSpace = width - line.width;

        if (line.characters.isEmpty()
                || width * 0.2 < lineEndSpace
                || line.explicitLineBreak) {
            return;
        }


        // Only atom glyphs are summed. Every other advance counts as whitespace in the denominator
        // below.
        double atomLengthSum = 0;

        // count length of atoms
        for (int i = 0, count = line.characters.size(); i < count; i++) {
            CharacterElement c = line.characters.get(i);
            if (c.textElement.type == TextElement.Type.ATOM) {
                atomLengthSum += c.advanceX;
            }
        }

        // factor distributing the remaining space: glyphs are weighted with 0.05 plus 0.025 letterspacing,
        // whitespace with 0.5
        double k = lineEndSpace / (atomLengthSum * 0.075 + (line.width - atomLengthSum) * 0.5);

        // With 10 units free, 80 units of glyphs and 10 of whitespace, k = 10 / (6 + 5) ≈ 0.91, so
        // glyphs scale by about 1.045 and whitespace by about 1.45.
        double horizontalGlyphScaling = 1 + 0.05 * k;
        double glyphBasedLetterSpacing = 0.025 * k / horizontalGlyphScaling;

        double whiteSpaceScale = 1 + 0.5 * k;

        double x = line.x;


        for (int i = 0, count = line.characters.size(); i < count; i++) {
            CharacterElement e = line.characters.get(i);
            e.x = x;

            // Whitespace keeps its stored advance and only moves the cursor. Glyph advances are
            // rewritten in place, so a second call on the same line would scale them again.
            if (e.textElement.type == TextElement.Type.WHITESPACE) {
                x += e.advanceX * whiteSpaceScale + e.letterspacing;
            } else {
                e.advanceX = e.advanceX * horizontalGlyphScaling;
                x += e.advanceX + e.advanceX * glyphBasedLetterSpacing + e.letterspacing;
            }
        }

        // The width is measured from the final cursor, so it includes letterspacing and every
        // widened advance.
        line.width = x - line.x;
    }
}
