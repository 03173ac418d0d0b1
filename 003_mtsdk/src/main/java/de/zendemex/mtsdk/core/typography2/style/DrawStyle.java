/*
 * Draw-time hooks for a style. Each receives the canvas, the GL2 context, the rendering element
 * and the rendering state, so an implementation can draw before and after that element.
 */
package de.zendemex.mtsdk.core.typography2.style;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.typography2.data.rendering.RenderingElement;
import de.zendemex.mtsdk.core.typography2.rendering.RenderingState;

public interface DrawStyle extends Style {

    void start(MtCanvas mtCanvas, GL2 gl2, RenderingElement el, RenderingState state);

    void end(MtCanvas mtCanvas, GL2 gl2, RenderingElement el, RenderingState state);

}
