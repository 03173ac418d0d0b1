package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.drawable.renderer.CircleRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;

/**
 * Draws a circle.
 * 
 * @mtos-alias Circle
 * 
 * @mtos-tags Drawable
 */
public class CircleDrawable extends AbstractDrawable2D {

    /**
     * createRenderer always returns this one instance, so the colour, alpha and smoothness setters
     * act on the renderer directly, whether or not drawing has started.
     */
    private final CircleRenderer mRenderer = new CircleRenderer();

    /**
     * Colours are packed as 0xRRGGBB. Bits above the low 24 are masked off when they are passed to
     * the renderer.
     */
    private int colorInner = 0xFFFFFF;

    private int colorOuter = 0x000000;

    private float alphaInner = 1;

    private float alphaOuter = 0;

    @Override
    public Renderer2D createRenderer() {
        return (mRenderer);
    }

    /**
     * Splits the packed colour into channels from 0 to 1 and pairs them with alphaInner. For
     * example, 0xFF8000 gives 1.0, about 0.502 and 0.0.
     */
    private void updateColorInner() {
        mRenderer.setColorInner(((colorInner >> 16) & 0xff) / 255.0f, ((colorInner >> 8) & 0xff) / 255.0f, (colorInner & 0xff) / 255.0f, alphaInner);
    }

    private void updateColorOuter() {
        mRenderer.setColorOuter(((colorOuter >> 16) & 0xff) / 255.0f, ((colorOuter >> 8) & 0xff) / 255.0f, (colorOuter & 0xff) / 255.0f, alphaOuter);
    }

    /**
     * @return the colorInner
     * @mtos-alias ColorInner
     */
    public int getColorInner() {
        return colorInner;
    }

    /**
     * @param colorInner
     *            the colorInner to set
     * @mtos-alias ColorInner
     */
    public void setColorInner(int colorInner) {
        this.colorInner = colorInner;
        // Colour and alpha go to the renderer together, so a colour change resends the current
        // alpha.
        updateColorInner();
    }

    /**
     * @return the colorOuter
     * @mtos-alias ColorOuter
     */
    public int getColorOuter() {
        return colorOuter;
    }

    /**
     * @param colorOuter
     *            the colorOuter to set
     * @mtos-alias ColorOuter
     */
    public void setColorOuter(int colorOuter) {
        this.colorOuter = colorOuter;
        updateColorOuter();
    }

    /**
     * @return the alphaInner
     * @mtos-alias AlphaInner
     */
    public float getAlphaInner() {
        return alphaInner;
    }

    /**
     * @param alphaInner
     *            the alphaInner to set
     * @mtos-alias AlphaInner
     */
    public void setAlphaInner(float alphaInner) {
        this.alphaInner = alphaInner;
        updateColorInner();
    }

    /**
     * @return the alphaOuter
     * @mtos-alias AlphaOuter
     */
    public float getAlphaOuter() {
        return alphaOuter;
    }

    /**
     * @param alphaOuter
     *            the alphaOuter to set
     * @mtos-alias AlphaOuter
     */
    public void setAlphaOuter(float alphaOuter) {
        this.alphaOuter = alphaOuter;
        updateColorOuter();
    }

    /**
     * @return the value of the smoothness
     * @mtos-alias Smoothness
     */
    public double getSmoothness() {
        return (mRenderer.getSmoothness());
    }

    /**
     * Sets the edge smoothness of the circle.
     * 
     * @param smoothness
     * @mtos-alias Smoothness
     */
    public void setSmoothness(double smoothness) {
        // The renderer stores smoothness as a float, so getSmoothness returns the narrowed value.
        mRenderer.setSmoothness((float) smoothness);
    }
}
