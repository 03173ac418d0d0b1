/*
 * Wraps each renderer passed to setRenderer in a FittedRenderer2D using the drawable's fit mode,
 * DISTORT by default, so the base class stores and draws the wrapper.
 */
package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.renderer.FittedRenderer2D;
import de.zendemex.mtsdk.plugin.drawable.renderer.FittedRenderer2D.FitMode;

public abstract class AbstractFittedDrawable2D extends AbstractDrawable2D {

	private FitMode mDrawFitMode = FitMode.DISTORT;
	private FittedRenderer2D mFittedRenderer;

	@Override
	protected void setRenderer(Renderer2D render) {
		mFittedRenderer = new FittedRenderer2D(render);
		mFittedRenderer.setFitMode(mDrawFitMode);

		super.setRenderer(mFittedRenderer);
	}

	public FitMode getDrawFitMode() {
		return mDrawFitMode;
	}

	public void setDrawFitMode(FitMode drawFitMode) {
		this.mDrawFitMode = drawFitMode;
		// The mode is applied to the existing wrapper directly, without reloading.
		if (mFittedRenderer != null) {
			mFittedRenderer.setFitMode(drawFitMode);
		}
	}

}
