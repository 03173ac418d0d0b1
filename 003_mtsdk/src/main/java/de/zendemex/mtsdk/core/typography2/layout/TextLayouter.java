package de.zendemex.mtsdk.core.typography2.layout;

import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.FontGlyphMetrics;
import de.zendemex.mtsdk.core.typography2.data.rendering.CharacterElement;
import de.zendemex.mtsdk.core.typography2.data.rendering.RenderingElement;
import de.zendemex.mtsdk.core.typography2.data.rendering.StyleElement;
import de.zendemex.mtsdk.core.typography2.data.text.Document;
import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.fonts.FontDesc;
import de.zendemex.mtsdk.core.typography2.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography2.layout.ext.TextLayoutMaster;
import de.zendemex.mtsdk.core.typography2.layout.hyph.Hyphenator;
import de.zendemex.mtsdk.core.typography2.layout.justification.Justificator;
import de.zendemex.mtsdk.core.typography2.parser.utils.Bidifier;
import de.zendemex.mtsdk.core.typography2.style.DrawStyle;
import de.zendemex.mtsdk.core.typography2.style.LayoutStyle;
import de.zendemex.mtsdk.core.typography2.style.Style;
import de.zendemex.mtsdk.core.typography2.style.StyleProvider;
import de.zendemex.mtsdk.core.typography2.utils.ElementIterator;
import de.zendemex.mtsdk.core.typography2.utils.ElementTreeIterator;
import de.zendemex.mtsdk.share.hyphenation.HyphenationTreeInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Logger;

/**
 * The TextLayouter is used for laying out a text document and converting it
 * into a set of renderable characters.
 */
public class TextLayouter implements ElementIterator.ElementCallback<TextElement> {
    private static final Logger log = Logger.getLogger(TextLayouter.class.getName());

    private static final String HYPHENATION_CHARACTER = "-";

    Document document;
    private final TextLayoutMaster layoutMaster;
    private final HyphenationTreeInstance hyphTree;
    private final String ellipsis;
    private boolean forceJustification = false;
    private boolean forceJustificationToLongestLine = false;

    TextLayoutState state;

    private volatile boolean overlongLine;

    /**
     * The group of syllables addAtom has just replaced a hyphenated atom by; the walk goes on from
     * there.
     */
    private TextElement hyphenated;

    /**
     * Special property key for representing the width of a text atom.
     */
    private static final String PROPERTY_TEXT_WIDTH = "PROPERTY_TEXT_WIDTH";

    private static final String PROPERTY_NEXT_ATOM = "PROPERTY_NEXT_ATOM";

    /**
     * Holds one acquired Font for the current FontDesc and caches a factory per FontDesc. update()
     * must run before any metric is read from activeFont.
     */
    private static class TextLayoutState extends LayoutState {
        private FontDesc activeFontDesc = null;
        private FontFactory activeFontFactory = null;
        private Font activeFont = null;
        private double activeFontSize;
        private final HashMap<FontDesc, FontFactory> fonts = new HashMap<FontDesc, FontFactory>();

        private void releaseFont() {
            if (activeFontFactory != null && activeFont != null) {
                activeFontFactory.release(activeFont);
            }
            activeFont = null;
            activeFontFactory = null;
            activeFontDesc = null;
            activeFontSize = 0;
        }

        private void update() {
            // update font, if necessary
            if (curFontDesc != activeFontDesc && (activeFontDesc == null || !activeFontDesc.equals(curFontDesc))) {
                if (activeFontFactory != null) {
                    if (activeFont != null) {
                        // The old font goes back to its pool before switching, so each switch
                        // holds only one instance.
                        activeFontFactory.release(activeFont);
                        activeFont = null;
                    }
                    activeFontFactory = null;
                }
                activeFontFactory = fonts.get(curFontDesc);
                if (activeFontFactory == null && curFontDesc != null) {
                    activeFontFactory = FontFactory.get(curFontDesc.freetypePath, curFontDesc.freetypeSlot);
                    fonts.put(curFontDesc, activeFontFactory);
                }
                if (activeFontFactory != null) {
                    activeFontDesc = curFontDesc;
                    activeFont = activeFontFactory.acquire();
                    // A pooled instance may still carry an atlas renderer's scale transform, so it
                    // is reset to identity, as the kerning pass does.
                    try {
                        activeFont.setTransform(1 << 16, 0, 0, 1 << 16, 0, 0);
                    } catch (FontException e) { /* ignored */ }
                    // A pooled instance may carry another size, so it is set to activeFontSize.
                    // The block below then applies curFontSize if that differs, which on the first
                    // call is always true because activeFontSize starts at 0.
                    activeFont.setPixelSizes(activeFontSize, activeFontSize);
                }
            }

            // update font size
            if (activeFontSize != curFontSize) {
                // Requires an acquired font. activeFont is null if no factory was found or acquire
                // returned null.
                activeFont.setPixelSizes(curFontSize, curFontSize);
                activeFontSize = curFontSize;
            }
        }
    }

    private RenderingElement root = new RenderingElement(null, RenderingElement.Type.NOP);
    private RenderingElement currentElement = root;

    private Line line;
    private ArrayList<Line> lines = new ArrayList<Line>();
    private HashSet<TextElement> activeStyles = new HashSet<TextElement>();

    private double textWidth;
    private double textHeight;

    public static class Line {
        public int number;
        public double x;
        public double y;
        public double width;
        public double height;

        public double baseline;
        public double leading;

        public ArrayList<CharacterElement> characters = new ArrayList<CharacterElement>();

        public boolean explicitLineBreak;

        public boolean overlongLine;

        public double maxFontHeight;
        public double maxLeading;
        public double maxAscender;
        public double maxDescender;
        public double maxLineHeight;
    }


    public TextLayouter(Document document, TextLayoutMaster layoutMaster) {
        this(document, layoutMaster, null, false, false, null);
    }

    public TextLayouter(Document document, TextLayoutMaster layoutMaster, HyphenationTreeInstance hyphTree, boolean forceJustification, boolean forceJustificationToLongestLine, String ellipsis) {
        this.document = document;
        this.layoutMaster = layoutMaster;
        this.hyphTree = hyphTree;
        this.ellipsis = ellipsis;

        // Forced justification is kept only when a hyphenation tree is given. Otherwise both
        // justification flags stay false.
        if (hyphTree != null && forceJustification) {
            this.forceJustification = forceJustification;
            this.forceJustificationToLongestLine = forceJustificationToLongestLine;
        } else if (forceJustification) {
            log.warning("text justification can only be enabled in combination with hyphenation");
        }

        doTypesetting();
    }

    private void doTypesetting() {
        // Two passes run. The first uses its own state to measure each ATOM with its styles
        // applied and stores the width as a property. The second pass is the real layout.
        state = new TextLayoutState();
        final TextLayoutState measureState = new TextLayoutState();
        new ElementTreeIterator<TextElement>(document).run(new ElementIterator.ElementCallback<TextElement>() {
            // temporary state for measuring all words of the text
            private TextLayoutState state = measureState;
            private Document document = TextLayouter.this.document;

            @Override
            public void start(TextElement element) {
                if (element.type == TextElement.Type.ATOM) {
                    state.update();
                    element.addProperty(
                            PROPERTY_TEXT_WIDTH,
                            measureString((String) element.data, state)
                    );
                } else if (element.type == TextElement.Type.STYLE) {
                    startStyle((StyleProvider) element.getData(), element, document, state);
                }
            }

            @Override
            public void end(TextElement element) {
                if (element.type == TextElement.Type.STYLE) {
                    endStyle((StyleProvider) element.getData(), element, document, state);
                }
            }
        });
        measureState.releaseFont();

        // Start the actual layouting process
        newLine();
        // A line must exist before the second pass, because addAtom and addCharacter write into
        // it.
        TextElement current = document;
        boolean truncated = false;
        while (current != null && !truncated) {
            current = ElementTreeIterator.next(current, document, this);
            if (hyphenated != null) {
                current = hyphenated;
                hyphenated = null;
            }
            // As in the core typesetting, the text is cut before a line the layout master refuses.
            truncated = current != null && layoutMaster.truncateTextBeforeLine(line, state);
        }

        if (truncated) {
            // The cut line's characters leave the rendering tree; the ellipsis goes onto the last
            // finished line instead.
            for (CharacterElement c : line.characters) {
                c.replaceBy(new RenderingElement(null, RenderingElement.Type.NOP));
            }
            if (ellipsis != null && !ellipsis.isEmpty() && !lines.isEmpty()) {
                applyEllipsisToLastLine();
            }
        } else if (!line.characters.isEmpty()) {
            // If the last line still holds characters, call endLine() now
            // A trailing empty line is not added. A line that ends with a break is already in
            // lines.
            endLine();
        }

        if (forceJustification) {
            // Look for longest line
            double justificationWidth = 0;

            // Lines are justified either to the longest line or to the layout master's maximum
            // width.
            if (forceJustificationToLongestLine) {
                for (Line l : lines)
                    justificationWidth = Math.max(justificationWidth, l.width);
            } else {
                justificationWidth = layoutMaster.getMaxWidth();
            }

            for (Line l : lines) {
                Justificator.doJustification(l, justificationWidth);
            }
        }

        textWidth = 0;
        textHeight = 0;

        // Determine natural bounds of the text layout
        for (Line l : lines) {
            // Bounds include each line's own x/y offset, not only its size.
            textWidth = Math.max(textWidth, l.x + l.width);
            textHeight = Math.max(textHeight, l.y + l.height);
        }

        state.releaseFont();
    }

    @Override
    public void start(TextElement element) {
        switch (element.type) {
            case STYLE:
                startStyle((StyleProvider) element.data, element, document, state);
                // Draw styles add a StyleElement node that becomes currentElement. end() steps
                // back out when the same TextElement closes.
                addDrawStyles((StyleProvider) element.data, element);
                break;
            case ATOM:
                addAtom(element, (String) element.data);
                break;
            case WHITESPACE:
                addAtom(element, " ");
                break;
            case LINEBREAK:
                breakLine();
                break;
        }
    }

    @Override
    public void end(TextElement element) {
        switch (element.type) {
            case STYLE:
                endStyle((StyleProvider) element.data, element, document, state);
                break;
            case PARAGRAPH:
                breakLine();
                break;
        }
        // Only elements that opened a node move currentElement back up, so styles without draw
        // styles leave the nesting unchanged.
        if (currentElement.textElement == element) {
            currentElement = currentElement.getParent();
        }
    }

    private void addAtom(TextElement element, String string) {
        assert element.type == TextElement.Type.ATOM || element.type == TextElement.Type.WHITESPACE;

        // update() must come first, because updateLineState and measureString read activeFont.
        state.update();

        updateLineState();

        // Measure atom
        double atomWidth;

        if (element.type == TextElement.Type.WHITESPACE) {
            // measureString adds (1 - 1) spacings for one character, so a space gets letter
            // spacing on both sides explicitly. With spacing 1.5, that is 3 plus the space width.
            atomWidth = 2 * state.curLetterSpacing + measureString(" ", state);
        } else {
            atomWidth = measureString(string, state);
        }

        // A syllable before a hyphenation point leaves room for the hyphen after it.
        double hyphenWidth = state.curLetterSpacing + measureString(HYPHENATION_CHARACTER, state);

        if (line.width + atomWidth + (beforeHyphenationPoint(element) ? hyphenWidth : 0) > maxTypesettableWidth()) {
            // With hyphenation, an atom with hyphenation points is replaced by a group of its
            // syllables, which the walk lays out next; nothing is added to the line here.
            TextElement group = hyphTree != null && element.type == TextElement.Type.ATOM
                    ? Hyphenator.hyphenate(element, hyphTree) : element;
            if (group != element) {
                hyphenated = group;
            } else {
                // A line that breaks at a hyphenation point ends in the hyphen.
                CharacterElement last = line.characters.isEmpty() ? null : line.characters.get(line.characters.size() - 1);
                if (last != null && beforeHyphenationPoint(last.textElement)) {
                    line.width += hyphenWidth;
                    addCharacter(last.textElement, last.bidiLevel, HYPHENATION_CHARACTER.charAt(0));
                }
                // current line is full, break and let atom overflow
                if (last != null) {
                    breakLine();
                }

                // After a break, an overflowing whitespace is dropped. An atom is placed on the
                // new line even if it is still wider than the limit.
                if (element.type == TextElement.Type.ATOM) {

                    // Re-measure line state
                    updateLineState();

                    line.width += atomWidth;
                    line.overlongLine = atomWidth > maxTypesettableWidth();

                    // Append one character at a time since height metrics
                    // can vary throughout the atom
                    addCharacters(element);
                }
            }
        } else {
            line.width += atomWidth;
            addCharacters(element);
        }
    }

    private static boolean beforeHyphenationPoint(TextElement element) {
        return element.getNextSibling() != null && element.getNextSibling().type == TextElement.Type.HYPHENATION_POINT;
    }

    /**
     * As in the core typesetting, characters are dropped from the end of the last line until the
     * ellipsis fits behind them, and the ellipsis is set there.
     */
    private void applyEllipsisToLastLine() {
        line = lines.get(lines.size() - 1);
        double x = 0;
        while (!line.characters.isEmpty()) {
            CharacterElement c = line.characters.get(line.characters.size() - 1);
            x = c.x - line.x + c.advanceX + c.letterspacing;
            if (x + measureString(ellipsis, state) <= maxTypesettableWidth()) {
                break;
            }
            line.characters.remove(line.characters.size() - 1).replaceBy(new RenderingElement(null, RenderingElement.Type.NOP));
            x = 0;
        }
        int from = line.characters.size();
        addCharacters(new TextElement(TextElement.Type.ATOM, ellipsis));
        for (CharacterElement c : line.characters.subList(from, line.characters.size())) {
            c.x = line.x + x;
            c.y += line.y + line.baseline;
            x += c.advanceX + c.letterspacing;
        }
        line.width = x;
    }

    private void updateLineState() {
        line.maxFontHeight = Math.max(line.maxFontHeight, state.activeFont.getHeight());
        line.maxAscender = Math.max(line.maxAscender, state.activeFont.getAscender());
        line.maxDescender = Math.max(line.maxDescender, state.activeFont.getDescender());
        line.maxLineHeight = Math.max(line.maxLineHeight, state.activeFont.getLineHeight());

        // Height is the largest of font height and line height over all fonts used in the line so
        // far.
        line.height = Math.max(line.height, Math.max(line.maxFontHeight, line.maxLineHeight));
    }

    private void addDrawStyles(StyleProvider styleProvider, TextElement element) {
        if (styleProvider == null) return;

        Style[] styles = styleProvider.getStyles();
        if (styles == null || styles.length == 0) {
            return;
        }

        // count the number of draw-styles that are in the given list of styles
        int drawStyleCount = 0;
        // The draw styles are counted first so the array is sized exactly.
        for (int i = 0; i < styles.length; i++) {
            if (styles[i] instanceof DrawStyle) {
                drawStyleCount++;
            }
        }

        // no draw-style found
        if (drawStyleCount <= 0) {
            return;
        }

        DrawStyle[] drawStyles = new DrawStyle[drawStyleCount];

        // fill the value-array with draw-styles from the given style-array
        int idx = 0;
        for (Style s : styles) {
            if (s instanceof DrawStyle) {
                drawStyles[idx++] = (DrawStyle) s;
            }
        }

        currentElement = currentElement.addChild(new StyleElement(element, drawStyles));
    }

    /**
     * Static so both passes can apply styles to different state objects.
     */
    private static void startStyle(StyleProvider styleProvider, TextElement element, Document document, LayoutState state) {
        if (styleProvider == null) return;

        Style[] styles = styleProvider.getStyles();
        if (styles == null || styles.length == 0) {
            return;
        }

        for (int i = 0; i < styles.length; i++) {
            if (styles[i] instanceof LayoutStyle) {
                ((LayoutStyle) styles[i]).start(state, element, document);
            }
        }
    }

    private static void endStyle(StyleProvider styleProvider, TextElement element, Document document, LayoutState state) {
        if (styleProvider == null) return;

        Style[] styles = styleProvider.getStyles();
        if (styles == null || styles.length == 0) {
            return;
        }

        // Styles are ended in reverse order so they unwind like a stack, mirroring startStyle.
        for (int i = styles.length - 1; i >= 0; i--) {
            if (styles[i] instanceof LayoutStyle) {
                ((LayoutStyle) styles[i]).end(state, element, document);
            }
        }
    }

    private static double measureString(String str, TextLayoutState state) {
        // n characters get n - 1 spacings. "abc" with spacing 2 adds 4 to the pitch. An empty
        // string subtracts one spacing.
        return state.activeFont.horizontalPitch(str) + (str.length() - 1) * state.curLetterSpacing;
    }

    private void breakLine() {
        endLine();
        newLine();
    }

    private void endLine() {
        line.leading = line.maxLeading;

        // Determine baseline, so that all characters fit
        line.baseline = line.maxAscender + (line.height - line.maxFontHeight) / 2;

        // Runs before layoutCharacters, so anything it sets on line.x or line.y is used for
        // character positions.
        layoutMaster.endLine(line, state);

        // rearranges the ordering of the characters in the given line according to the unicode bi-directional-algorithm
        reorderCharacters(line);

        // Recompute the x,y coordinates of all characters
        // by inspecting the kerning offsets and line alignment offset
        // of the current line
        layoutCharacters(line);

        lines.add(line);

        // line stays null until newLine, so endLine must not run twice in a row.
        line = null;
    }

    private void newLine() {
        line = new Line();
        // number equals the line's index in lines.
        line.number = lines.size();
        line.height = 0;

        // startLine is not called for the first line.
        if (lines.size() > 0) {
            layoutMaster.startLine(line, state);
        }
    }


    private void addCharacters(TextElement element) {
        // fetch the bi-directional-properties that were set by the bi-directional-pre-processor
        Bidifier.BidiProperties bidi = (Bidifier.BidiProperties) element.getProperty(Bidifier.PROPERTY_BIDI);
        // if there were bi-directional-properties set on the current text-element, then select
        // the corresponding embedding-level, otherwise set the embedding-level to 0,
        // so that this character will be interpreted as left-to-right
        int bidiLevel = bidi != null ? bidi.bidiLevel : 0;

        if (element.type == TextElement.Type.ATOM) {
            String word = (String) element.data;
            for (int i = 0; i < word.length(); i++) {
                addCharacter(element, bidiLevel, word.charAt(i));
            }
        } else if (element.type == TextElement.Type.WHITESPACE) {
            addCharacter(element, bidiLevel, ' ');
        }
    }

    private void addCharacter(TextElement element, int bidiLevel, char c) {
        // Reset the transformation to identity so metrics match the requested size
        try {
            // 1 << 16 is 1.0 in 16.16. Pooled instances can still carry the enlarged transform set
            // by FreetypeAtlasElementRenderer.
            state.activeFont.setTransform(1 << 16, 0, 0, 1 << 16, 0, 0);
        } catch (FontException e) {
            /* ignored */
        }

        FontGlyphMetrics m = state.activeFont.getMetrics(c);

        CharacterElement e = currentElement.addChild(new CharacterElement(element, c));
        e.fontFactory = state.activeFontFactory;
        e.fontSize = state.activeFontSize;
        e.x = 0;

        // y starts at the style's yshift. layoutCharacters adds the line offsets to this value.
        e.y = state.yshift;
        e.line = line;

        // Advances are in 26.6 fixed point, so 640 becomes 10.0 px.
        e.advanceX = m.advancex / 64.0;
        e.advanceY = m.advancey / 64.0;
        e.bidiLevel = bidiLevel;
        e.letterspacing = state.curLetterSpacing;

        line.characters.add(e);
    }

    private void reorderCharacters(Line line) {
        // compute the maximal bi-directional-level that is used on any character in the current line
        // moreover compute the minimal bi-directional-level that is not a multiple of 2
        // based on the unicode-bi-directional-algorithm
        int bidiHighestLevel = 0;
        // Odd levels are right-to-left. With levels 0,1,1,0 on "xaby", only the level-1 run is
        // reversed, giving "xbay".
        int bidiLowestOddLevel = -1;        // a value of -1 means that we have not found an odd level yet
        for (CharacterElement e : line.characters) {
            int bidiLevel = e.bidiLevel;
            bidiHighestLevel = Math.max(bidiHighestLevel, bidiLevel);
            if (bidiLevel % 2 != 0 && (bidiLowestOddLevel < 0 || bidiLevel < bidiLowestOddLevel)) {
                bidiLowestOddLevel = bidiLevel;
            }
        }

        // no odd level found, so there is nothing to reorder
        if (bidiLowestOddLevel == -1) return;


        // reordering operation as implemented below:
        // having set L to the highest level found in the text and L0 to the
        // lowest odd level found in the text, for each level from L down to L0
        // reverse every run of characters that are at least on that level

        // iterate over all levels of embedding that were found among the processed characters from the highest embedding-level to the lowest uneven embedding-level
        for (int curLevel = bidiHighestLevel; curLevel >= bidiLowestOddLevel; curLevel--) {
            // find and reverse all runs of the line with embedding-levels >= curLevel
            for (int idx = 0; idx < line.characters.size(); idx++) {
                // If the current character has a bi-directional-level >= curLevel
                // then this is the first element of a run which is to be reversed.

                if (line.characters.get(idx).bidiLevel >= curLevel) {
                    // determine the last element of the run
                    int left = idx;                                // this is important for the reversion of the run
                    int right = idx;                // this is where we iterate to find the end of the run

                    while (right + 1 < line.characters.size() &&
                            line.characters.get(right + 1).bidiLevel >= curLevel) {
                        right++;
                    }

                    // continue the outer loop after the end of the run
                    idx = right;

                    // swap the elements from both ends to reverse the run
                    while (left <= right) {
                        if (left < right) {
                            final CharacterElement l = line.characters.get(left);
                            final CharacterElement r = line.characters.get(right);
                            line.characters.set(left, r);
                            line.characters.set(right, l);
                        }
                        right--;
                        left++;
                    }
                }
            }
        }
    }

    private void layoutCharacters(Line line) {
        CharacterElement pc = null;
        FontFactory fontFactory = null;
        Font font = null;

        double x = 0;
        double y = 0;
        int[] kerning = new int[2];

        for (CharacterElement c : line.characters) {
            // A separate instance is acquired here, independent of state.activeFont. The previous
            // factory's instance is released before switching.
            if (fontFactory != c.fontFactory) {
                if (font != null) {
                    fontFactory.release(font);
                }
                fontFactory = c.fontFactory;
                font = fontFactory.acquire();
                // Reset the transformation to identity so kerning matches the requested size
                try {
                    font.setTransform(1 << 16, 0, 0, 1 << 16, 0, 0);
                } catch (FontException e) { /* ignored */ }
            }

            // fetch kerning information
            if (pc != null && font.getKerning(pc.c, c.c, kerning)) {
                // retrieving the kerning-offset was successful
                x += kerning[0] / 64.0;
                // Kerning is 26.6 fixed point. x accumulates, but the y offset applies only to
                // this character pair and is replaced, with its sign flipped.
                y = -kerning[1] / 64.0;
            } else {
                y = 0;
            }

            c.x = line.x + x;
            // += keeps the yshift stored by addCharacter. Laying out the same line twice would add
            // the offsets twice.
            c.y += line.y + line.baseline + y;

            // increase the x-offset to compute the position of the next character
            x += c.advanceX + c.letterspacing;
            pc = c;
        }

        // Releases the last instance acquired in the loop. Nothing is acquired for an empty line.
        if (fontFactory != null && font != null) {
            fontFactory.release(font);
        }
    }

    private double maxTypesettableWidth() {
        return layoutMaster.maxTypesettableWidth(line, state);
    }

    public RenderingElement getRoot() {
        return root;
    }

    public ArrayList<Line> getLines() {
        return lines;
    }

    public double getTextWidth() {
        return textWidth;
    }

    public double getTextHeight() {
        return textHeight;
    }
}
