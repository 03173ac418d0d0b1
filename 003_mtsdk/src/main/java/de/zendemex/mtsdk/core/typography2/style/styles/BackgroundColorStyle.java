package de.zendemex.mtsdk.core.typography2.style.styles;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.typography2.data.rendering.CharacterElement;
import de.zendemex.mtsdk.core.typography2.data.rendering.RenderingElement;
import de.zendemex.mtsdk.core.typography2.layout.TextLayouter;
import de.zendemex.mtsdk.core.typography2.rendering.RenderingState;
import de.zendemex.mtsdk.core.typography2.style.DrawStyle;
import de.zendemex.mtsdk.core.typography2.utils.ElementTreeIterator;

/**
 * All drawing happens in start; end is left empty.
 */
public class BackgroundColorStyle implements DrawStyle {

    private int color;

    public BackgroundColorStyle(int color) {
        this.color = color;
    }

    @Override
    public void start(MtCanvas mtCanvas, GL2 gl, RenderingElement element, RenderingState state) {
        TextLayouter.Line currentLine = null;
        CharacterElement start = null;
        CharacterElement last = null;

        // walk all elements below the given one and draw one strip per line
        for (RenderingElement current = ElementTreeIterator.next(element, element, null); current != null;
                current = ElementTreeIterator.next(current, element, null)) {
            // Non-character elements are skipped and do not break a run of characters on the same
            // line.
            if (current.type == RenderingElement.Type.CHARACTER) {
                CharacterElement c = current.asCharacterElement();
                if (currentLine == null) {
                    currentLine = c.line;
                    start = c;
                } else if (currentLine != c.line) {
                    drawBackground(mtCanvas, gl, start, last);
                    currentLine = c.line;
                    start = c;
                }
                last = c;
            }
        }
        // start stays null when the subtree holds no characters, and then nothing is drawn.
        if (start != null) {
            drawBackground(mtCanvas, gl, start, last);
        }
    }

    /**
     * Strip width runs from the first character's x to the last one's right edge, e.g. start.x 10,
     * last.x 50, advanceX 8 gives 48. The strip is filled with the configured color and spans the
     * full line height.
     */
    private void drawBackground(MtCanvas mtCanvas, GL2 gl, CharacterElement start, CharacterElement last) {
        mtCanvas.fill(color, 255);
        mtCanvas.rect((float) start.x, (float) start.line.y, (float) (last.x + last.advanceX - start.x),
                (float) start.line.height);

    }

    @Override
    public void end(MtCanvas mtCanvas, GL2 gl2, RenderingElement el, RenderingState state) {

    }
}
