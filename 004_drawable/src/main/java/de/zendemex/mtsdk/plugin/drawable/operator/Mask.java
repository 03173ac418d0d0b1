/*
 * Combines the source and all children in one MaskRenderer, with the source first in the array and
 * the children after it in their given order.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.MaskRenderer;

public class Mask extends AbstractDrawable2DOperation {

    @Override
    protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {
        // One slot longer than children; with no children the array holds only the source.
        Renderer2D[] renderers = new Renderer2D[children.length+1];
        renderers[0] = source;
        for (int i = 0; i < children.length; i++) {
            renderers[1+i] = children[i];
        }
        return new MaskRenderer(renderers);
    }

    public String getXsdFileName() {
        return "operator";
    }
}
