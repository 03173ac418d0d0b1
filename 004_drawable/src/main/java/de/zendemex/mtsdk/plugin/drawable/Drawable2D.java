package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.mtos.Drawable;

/**
 * A drawable with a 2D renderer and the pixel size it needs when drawn.
 */
public interface Drawable2D extends Drawable {


    @Override
    Renderer2D getRenderer();


    /**
     * Returns the width this drawable requires when drawn.
     * 
     * @return a width in pixels
     */
    int getWidth();

    /**
     * Returns the height this drawable requires when drawn.
     * 
     * @return a height in pixels
     */
    int getHeight();

}
