/*
 * Scales the source through a ScaleRenderer created with the current factor; setScale forwards
 * later changes to that renderer once it exists.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.ScaleRenderer;

import java.util.logging.Logger;

public class Scale extends AbstractDrawable2DOperation {


	private static final Logger log = Logger.getLogger(Scale.class
			.getName());

	/**
	 * Defaults to 0 until setScale is called.
	 */
	private double scale;

	private ScaleRenderer renderer;

	//
	// Render methods
	//

	@Override
	protected Renderer2D createCombinedRenderer(Renderer2D source,
                                                Renderer2D... children) {

		assert (children.length == 0);

		// Before this runs, setScale only stores the factor.
		renderer = new ScaleRenderer(source, scale);

		return renderer;
	}

	/**
	 * Returns scale of output.
	 * 
	 * @return scale
	 */
	public double getScale() {
		return scale;
	}

	/**
	 * Sets scale of output.
	 * 
	 * @param scale
	 *                Scale factor.
	 */
	public void setScale(double scale) {
		this.scale = scale;
		if (renderer != null) {
			renderer.setScale(scale);
		}
	}

	public String getXsdFileName() {
		return "operator";
	}

}
