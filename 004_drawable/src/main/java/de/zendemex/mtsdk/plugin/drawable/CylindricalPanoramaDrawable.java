/*
 * Shows an image as a cylindrical panorama: the renderer the image drawable supplies is wrapped in
 * a panorama renderer, and a stored position is pushed into it whenever either changes.
 */
package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.renderer.CylindricalPanoramaRenderer;

public class CylindricalPanoramaDrawable extends ImageDrawable {

    private float mPosition;

    private CylindricalPanoramaRenderer mRenderer;

    @Override
    protected void setRenderer(Renderer2D renderer) {
        mRenderer = new CylindricalPanoramaRenderer(renderer);
        // Applies a position that was set before any renderer existed.
        mRenderer.setPosition(mPosition);
        super.setRenderer(mRenderer);
    }

    /**
     * @return the position
     * @mtos-alias Position
     */
    public float getPosition() {
        return mPosition;
    }

    /**
     * @param position
     *            the position to set
     * @mtos-alias Position
     */
    public void setPosition(float position) {
        this.mPosition = position;
        if (mRenderer != null)
            mRenderer.setPosition(position);
    }

    public void moveBy(float d) {
        // Converts a pixel offset into a fraction of the renderer width: width 1000 and d = 250
        // add 0.25 to the position; without a renderer nothing moves.
        if (mRenderer != null)
            setPosition(mPosition + d / mRenderer.getWidth());
    }
}
