/*
 * Tints the source by splitting a 0xRRGGBB color into channel gains from 0 to 1, multiplying each
 * by alpha and sending them to a ColorTransformRenderer. Both setColor and setAlpha end in
 * updateGain, which does nothing until a renderer exists.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.ColorTransformRenderer;

public class Tint extends AbstractDrawable2DOperation {

	private int color = 0xffffff;
	private float red = 1;
	private float green = 1;
	private float blue = 1;
	private float alpha = 1;

	private ColorTransformRenderer renderer;

	@Override
	protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {

		assert (children.length == 0);

		renderer = new ColorTransformRenderer(source);
		updateGain();

		return renderer;
	}

	public double getAlpha() {
		return alpha;
	}

	public void setAlpha(double alpha) {
		this.alpha = (float) alpha;
		// Recomputes the channels from the stored color so the new alpha reaches the renderer.
		setColor(color);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		// For 0xff8000, the channels are 1, 128/255 ≈ 0.502 and 0; bits above the lowest 24 are
		// ignored.
		red = ((color >> 16) & 0xff) / 255f;
		green = ((color >> 8) & 0xff) / 255f;
		blue = (color & 0xff) / 255f;
		updateGain();
	}


	private void updateGain() {
		if (renderer != null) {
			// With alpha 0.5 and color 0xff8000, the gain is (0.5, 0.251, 0, 0.5).
			renderer.setGain(red * alpha, green * alpha, blue * alpha, alpha);
		}
	}


	public String getXsdFileName() {
		return "operator";
	}
}
