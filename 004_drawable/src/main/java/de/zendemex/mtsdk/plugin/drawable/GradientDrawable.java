package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.drawable.renderer.GradientRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;

/**
 * Allows the creation of a gradient background. Start and end colors, their
 * alpha values and the angle of the gradient can be defined.
 * 
 * @mtos-alias Gradient
 * 
 * @mtos-tags Drawable
 */
public class GradientDrawable extends AbstractDrawable2D {

    /**
     * createRenderer always returns this instance, so the setters update the renderer directly.
     */
    private final GradientRenderer mRenderer = new GradientRenderer();

    private int colorStart = 0xFFFFFF;

    private int colorEnd = 0xFFFFFF;

    /**
     * The channel floats mirror the packed colours. They start at 1.0 to match the 0xFFFFFF
     * defaults.
     */
    private float redStart = 1.0f;

    private float greenStart = 1.0f;

    private float blueStart = 1.0f;

    private float redEnd = 1.0f;

    private float greenEnd = 1.0f;

    private float blueEnd = 1.0f;

    private float angle = 0.0f;

    private float alphaStart = 1.0f;

    private float alphaEnd = 1.0f;

    @Override
    public Renderer2D createRenderer() {
        return mRenderer;
    }

    /**
     * @return the colorStart
     * @mtos-alias ColorStart
     */
    public int getColorStart() {
        return colorStart;
    }

    /**
     * @param colorStart
     *            the colorStart to set
     * @mtos-alias ColorStart
     */
    public void setColorStart(int colorStart) {
        this.colorStart = colorStart;
        // Splits 0xRRGGBB into channels from 0 to 1, for example 0x3366CC gives 0.2, 0.4 and 0.8.
        // Bits above the low 24 are ignored.
        this.redStart = ((colorStart >> 16) & 0xff) / 255.0f;
        this.greenStart = ((colorStart >> 8) & 0xff) / 255.0f;
        this.blueStart = (colorStart & 0xff) / 255.0f;
        updateColorStart();
    }

    /**
     * @return the colorEnd
     * @mtos-alias ColorEnd
     */
    public int getColorEnd() {
        return colorEnd;
    }

    /**
     * @param colorEnd
     *            the colorEnd to set
     * @mtos-alias ColorEnd
     */
    public void setColorEnd(int colorEnd) {
        this.colorEnd = colorEnd;
        this.redEnd = ((colorEnd >> 16) & 0xff) / 255.0f;
        this.greenEnd = ((colorEnd >> 8) & 0xff) / 255.0f;
        this.blueEnd = (colorEnd & 0xff) / 255.0f;
        updateColorEnd();
    }

    /**
     * @return the alphaStart
     * @mtos-alias AlphaStart
     */
    public float getAlphaStart() {
        return alphaStart;
    }

    /**
     * @param alphaStart
     *            the alphaStart to set
     * @mtos-alias AlphaStart
     */
    public void setAlphaStart(float alphaStart) {
        this.alphaStart = alphaStart;
        // Resends the cached channels together with the new alpha, without unpacking the colour
        // again.
        updateColorStart();
    }

    /**
     * @return the alphaEnd
     * @mtos-alias AlphaEnd
     */
    public float getAlphaEnd() {
        return alphaEnd;
    }

    /**
     * @param alphaEnd
     *            the alphaEnd to set
     * @mtos-alias AlphaEnd
     */
    public void setAlphaEnd(float alphaEnd) {
        this.alphaEnd = alphaEnd;
        updateColorEnd();
    }

    /**
     * The renderer takes colour and alpha in one call, so a change to either resends all four
     * values.
     */
    private void updateColorStart() {
        mRenderer.setColorStart(redStart, greenStart, blueStart, alphaStart);
    }

    private void updateColorEnd() {
        mRenderer.setColorEnd(redEnd, greenEnd, blueEnd, alphaEnd);
    }

    /**
     * @return the angle
     * @mtos-alias Angle
     */
    public float getAngle() {
        return angle;
    }

    /**
     * @param angle
     *            the angle to set
     * @mtos-alias Angle
     */
    public void setAngle(float angle) {
        this.angle = angle;
        // The angle is passed to the renderer unchanged.
        mRenderer.setAngle(angle);
    }
}
