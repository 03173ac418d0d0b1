/*
 * Draws a drop shadow before its containing container is drawn. It caches a Shadow built from
 * color, width and offsets. Every setter marks the cache dirty, so the next draw rebuilds and
 * re-initialises the Shadow for the current container and canvas.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.mtos.util.ColorPropertyCarrier;
import de.zendemex.mtsdk.mtos.util.Shadow;

public class ShadowStyle extends MtAttributeObjectBase implements ColorPropertyCarrier, MtScriptable, MtToBeDrawnBeforeContainer, MtGenericAttributeObject, MtUniqueGenericAttributeObject {

    private int color = 0x000000;

    private int offsetX = 0;
    private int offsetY = 0;

    private int width = 4;

    private Shadow shadow;
    private boolean isDirty = true;

    @Override
    public void drawBeforeContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
        // The rebuild happens here rather than in the setters because only a draw call has the
        // container and canvas that Shadow.getShadow and init need.
        if (isDirty) {
            shadow = Shadow.getShadow(containingContainer, color, width, offsetX, offsetY);
            shadow.init(mtCanvas);
            isDirty = false;
        }
        if (shadow != null) {
            // The offset is applied as a canvas translation and undone right after, so later
            // drawing of the container is not shifted.
            mtCanvas.translate(offsetX, offsetY);
            shadow.draw(containingContainer, mtCanvas);
            mtCanvas.translate(-offsetX, -offsetY);
        }
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        // Keeps only the low 24 bits, dropping any alpha; for example 0x80FF0000 is stored as
        // 0xFF0000.
        this.color = color & 0xffffff;
        this.isDirty = true;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        this.isDirty = true;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        this.isDirty = true;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        this.isDirty = true;
    }

    @Override
    public String getScopeName() {
        return "shadow";
    }

}
