/*
 * Wraps the source in a SaturationRenderer and keeps its saturation in step with this operation's
 * value, both at creation and on each later set.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.SaturationRenderer;

public class Saturation extends AbstractDrawable2DOperation {

	/**
	 * Defaults to 1.
	 */
	private float saturation = 1;

	private SaturationRenderer renderer;

	@Override
	protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {

		assert (children.length == 0);

		renderer = new SaturationRenderer(source);
		// Applies a value that setSaturation may have stored before any renderer existed.
		renderer.setSaturation(saturation);

		return renderer;
	}

	public float getSaturation() {
		return saturation;
	}

	/**
	 * Sets the saturation and passes it to the renderer, if one exists.
	 *
	 * @param saturation
	 *                The saturation.
	 */
	public void setSaturation(float saturation) {
		this.saturation = saturation;
        if (renderer != null) {
            renderer.setSaturation(saturation);
        }
	}

    public String getXsdFileName() {
        return "operator";
    }


}
