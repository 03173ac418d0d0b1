/*
 * Adds a bullet marker to a text block in both phases of text handling. During layout it widens
 * the current left margin by marginLeft and restores it afterwards, which leaves room for the
 * marker. During rendering it walks the block's elements to its first character and draws the
 * renderer in that reserved margin. The result is cached for the last element seen.
 */
package de.zendemex.mtsdk.plugin.text.styles;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.typography2.data.rendering.CharacterElement;
import de.zendemex.mtsdk.core.typography2.data.rendering.RenderingElement;
import de.zendemex.mtsdk.core.typography2.data.text.Document;
import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.layout.LayoutState;
import de.zendemex.mtsdk.core.typography2.rendering.RenderingState;
import de.zendemex.mtsdk.core.typography2.style.DrawStyle;
import de.zendemex.mtsdk.core.typography2.style.LayoutStyle;
import de.zendemex.mtsdk.core.typography2.utils.ElementTreeIterator;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;

import java.util.logging.Logger;

public class BulletStyle implements LayoutStyle, DrawStyle {

    private static final Logger LOGGER = Logger.getLogger(BulletStyle.class.getName());
    private Renderer2D renderer;
    private int width;
    private int height;
    /**
     * Fraction of the line's maximum ascender, measured up from the baseline, where the bullet's
     * vertical center sits; the default is 0.35.
     */
    private double anchor;

    private double marginLeft;
    /**
     * Holds the margin that was in effect when layout started, so end can restore it.
     */
    private double oldMarginLeft;

    /**
     * The element that drawX, drawY and doDraw were computed for.
     */
    private RenderingElement element;
    private boolean doDraw = true;
    private double drawX;
    private double drawY;

    public BulletStyle(Renderer2D renderer, int width, int height, double marginLeft) {
        this(renderer, width, height, marginLeft, 0.35d);
    }

    public BulletStyle(Renderer2D renderer, int width, int height, double marginLeft, double anchor) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
        this.marginLeft = marginLeft;
        this.anchor = anchor;
    }

    @Override
    public void start(MtCanvas canvas, GL2 gl, RenderingElement element, RenderingState state) {
        // The position is searched for only when a different element arrives; repeated renders of
        // the same element reuse the cached values.
        if (this.element != element) {
            findLine(element);
            this.element = element;
        }
        if (doDraw) {
            // The translation is undone right after drawing, so content rendered later is not
            // shifted.
            gl.glTranslated(drawX, drawY, 0.0d);
            renderer.draw(canvas, gl, width, height, 1.0f);
            gl.glTranslated(-drawX, -drawY, 0.0d);
        }
    }

    private void findLine(RenderingElement element) {
        // Passing element as both start and root limits the walk to that element's own subtree.
        RenderingElement current = ElementTreeIterator.next(element, element, null);
        while (current != null) {
            if (current.type == RenderingElement.Type.STYLE) {
                // a nested bullet draws its own marker, so this one is skipped
                for (DrawStyle s : current.asStyleElement().styles) {
                    if (s instanceof BulletStyle) {
                        doDraw = false;
                        return;
                    }
                }
            } else if (current.type == RenderingElement.Type.CHARACTER) {
                CharacterElement c = current.asCharacterElement();
                doDraw = true;
                // center the bullet in the left margin, vertically at the anchor fraction of the ascender
                drawX = c.x - marginLeft + (marginLeft - width) / 2d;
                // height/2 is integer division, so a height of 9 subtracts 4.
                drawY = c.line.y + c.line.baseline - c.line.maxAscender * anchor - (height /2 );
                return;
            }
            current = ElementTreeIterator.next(current, element, null);
        }
        // No character was found, so nothing is drawn for this element.
        doDraw = false;
        LOGGER.severe("Unable to find line");
    }

    @Override
    public void end(MtCanvas canvas, GL2 gl, RenderingElement element, RenderingState state) {

    }

    @Override
    public void start(LayoutState state, TextElement element, Document document) {
        this.oldMarginLeft = state.curMarginLeft;
        // For example, 20 plus a marginLeft of 30 gives 50 for the enclosed text.
        state.curMarginLeft += marginLeft;
    }

    @Override
    public void end(LayoutState state, TextElement element, Document document) {
        state.curMarginLeft = this.oldMarginLeft;
    }

}
