/*
 * Walks the document tree and rewrites each atom that holds characters for which
 * CharacterDecomposition.find returns a decomposition. Such an atom is replaced by a GROUP that
 * gets atoms for the plain text between those characters. For each decomposed character, the group
 * also gets a STYLE element with a superscript or subscript style and an atom of the decomposed
 * characters. Example: if "²" decomposes to "2" with method SUPER, then "x²y" yields atom "x", a
 * superscript style with atom "2", and atom "y".
 */
package de.zendemex.mtsdk.core.typography2.parser.utils;

import de.zendemex.mtsdk.core.typography.CharacterDecomposition;
import de.zendemex.mtsdk.core.typography2.data.text.Document;
import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.style.Style;
import de.zendemex.mtsdk.core.typography2.style.styles.SubscriptStyle;
import de.zendemex.mtsdk.core.typography2.style.styles.SuperscriptStyle;
import de.zendemex.mtsdk.core.typography2.utils.ElementTreeIterator;

public class SubAndSuperscripter {
    public static void analyze(Document document) {
        ElementTreeIterator<TextElement> trav = new ElementTreeIterator<TextElement>(document);

        TextElement element = document;

        while (element != null)
        {
            if (element.type == TextElement.Type.ATOM)
            {
                String text = (String)element.getData();

                TextElement newParent = null;

                int lastChangeAt = 0;

                // This is taken before any replacement, so the walk resumes at the atom's old
                // successor rather than inside the new group.
                TextElement nextElement = trav.next();

                for (int i = lastChangeAt; i < text.length(); i++)
                {
                    char c = text.charAt(i);

                    CharacterDecomposition.Decomposition decomp = CharacterDecomposition.find(c);
                    if (decomp != null) {
                        // The group replaces the atom only when the first decomposed character is
                        // found.
                        if (newParent == null) {
                            newParent = new TextElement(TextElement.Type.GROUP);
                            element.replaceBy(newParent);
                        }

                        // This is skipped when decomposed characters are adjacent, so no empty
                        // atoms are added.
                        if (lastChangeAt < i) {
                            newParent.addChild(new TextElement(TextElement.Type.ATOM,
                                    text.substring(lastChangeAt, i)));
                        }
                        lastChangeAt = i + 1;

                        String newText = "";

                        for (Character ch : decomp.characters) {
                            newText = newText + ch;
                        }

                        Style style = decomp.method == CharacterDecomposition.Method.SUPER
                                ? new SuperscriptStyle() : new SubscriptStyle();

                        newParent.addChild(new TextElement(TextElement.Type.STYLE, new Style[]{style}))
                                .addChild(new TextElement(TextElement.Type.ATOM, newText));
                    }
                }

                // Adds the plain text after the last decomposed character; with no decomposition,
                // newParent stays null and the atom is left untouched.
                if (newParent != null && lastChangeAt < text.length()) {
                    newParent.addChild(new TextElement(TextElement.Type.ATOM,
                            text.substring(lastChangeAt)));
                }

                element = nextElement;
            }
            else
            {
                element = trav.next();
            }
        }
    }
}
