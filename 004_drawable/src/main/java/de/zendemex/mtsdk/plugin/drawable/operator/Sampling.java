/*
 * Wraps the source in a SamplingRenderer with the current sampling rate. setSampling only stores
 * the value, so a new rate takes effect only when createCombinedRenderer runs again.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.SamplingRenderer;

import java.util.logging.Logger;

public class Sampling extends AbstractDrawable2DOperation {

	private static final Logger log = Logger.getLogger(Sampling.class
			.getName());

	/**
	 * Defaults to 0 until setSampling is called.
	 */
	private int sampling;

	//
	// Render methods
	//

	@Override
	protected Renderer2D createCombinedRenderer(Renderer2D source,
                                                Renderer2D... children) {

		assert (children.length == 0);

		return new SamplingRenderer(source, sampling);
	}

	/**
	 * Returns sample rate.
	 * 
	 * @return Sampling rate.
	 */
	public int getSampling() {
		return sampling;
	}

	/**
	 * Sets sample rate.
	 * 
	 * @param sampling
	 *                Sampling rate.
	 */
	public void setSampling(int sampling) {
		this.sampling = sampling;
	}

	public String getXsdFileName() {
		return "operator";
	}


}
