/*
 * Splits one word atom at the hyphenation points from the hyphenation tree into a group of word
 * pieces with hyphenation-point elements between them. A word the tree gives no result for is
 * returned unchanged.
 */
package de.zendemex.mtsdk.core.typography2.layout.hyph;

import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.share.hyphenation.HyphenationTreeInstance;

import org.apache.fop.hyphenation.Hyphenation;

public class Hyphenator {

    public static TextElement hyphenate(TextElement textElement, HyphenationTreeInstance hyphTree) {

        assert textElement.type == TextElement.Type.ATOM;

        String word = (String) textElement.data;
        Hyphenation hyphenation = hyphTree.hyphenate(word);

        if (hyphenation == null) {
            return textElement;
        }

        int[] hyphenationPoints = hyphenation.getHyphenationPoints();
        TextElement group = textElement.replaceBy(new TextElement(TextElement.Type.GROUP));

        // idx is where the current piece starts. For "hyphenation" with points [2, 6], the loop
        // adds "hy", a point, "phen", a point, and then "ation" after the loop.
        int idx = 0;
        for (int i = 0; i < hyphenationPoints.length; i++) {
            int p = hyphenationPoints[i];

            group.addChild(new TextElement(TextElement.Type.ATOM, word.substring(idx, p)));
            group.addChild(new TextElement(TextElement.Type.HYPHENATION_POINT));

            idx = p;
        }
        // When the last point is at the end of the word, nothing is left, so no empty trailing
        // atom is added.
        if (idx < word.length()) {
            group.addChild(new TextElement(TextElement.Type.ATOM, word.substring(idx)));
        }

        return group;
    }
}
