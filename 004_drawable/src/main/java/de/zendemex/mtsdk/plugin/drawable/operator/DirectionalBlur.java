/*
 * Blurs its single source along a direction using DirectionalBlurRenderer. The kernel size, center
 * and standard deviation are passed only at construction, so setting them later affects only a
 * renderer created afterwards. The X and Y step values are stored and also pushed to a live
 * renderer, so the blur direction can change without rebuilding it.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.DirectionalBlurRenderer;

import java.util.logging.Logger;

public class DirectionalBlur extends AbstractDrawable2DOperation {
	
	/**
	 * Named by the simple class name.
	 */
	private static final Logger log = Logger.getLogger(DirectionalBlur.class.getSimpleName());
	private DirectionalBlurRenderer renderer;
	
	private float stepX;
	private float stepY;
	
	/**
	 * All three kernel fields default to zero unless set before createCombinedRenderer runs.
	 */
	private int kernelSize;
	private int kernelCenter;
	private float kernelStdDev;

	@Override
	protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {
		assert children.length == 0;
		renderer = new DirectionalBlurRenderer(source, kernelSize, kernelCenter, kernelStdDev);
		renderer.setStepX(stepX);
		renderer.setStepY(stepY);
		return renderer;
	}
	
	public float getStepX() {
		return stepX;
	}
	
	public void setStepX(float stepX) {
		this.stepX = stepX;
		if (renderer != null) {
			renderer.setStepX(stepX);
		}
	}
	
	public float getStepY() {
		return stepY;
	}
	
	public void setStepY(float stepY) {
		this.stepY = stepY;
		if (renderer != null) {
			renderer.setStepY(stepY);
		}
	}
	
	public int getKernelSize() {
		return kernelSize;
	}

	public void setKernelSize(int kernelSize) {
		this.kernelSize = kernelSize;
	}

	public int getKernelCenter() {
		return kernelCenter;
	}

	public void setKernelCenter(int kernelCenter) {
		this.kernelCenter = kernelCenter;
	}

	public float getKernelStdDev() {
		return kernelStdDev;
	}

	public void setKernelStdDev(float kernelStdDev) {
		this.kernelStdDev = kernelStdDev;
	}

	@Override
	public String getXsdFileName() {
		return "operator";
	}
}
