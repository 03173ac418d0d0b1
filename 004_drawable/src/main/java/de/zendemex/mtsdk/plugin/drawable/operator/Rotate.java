/*
 * Rotates the source through a RotateRenderer created with the current angle; later calls to
 * setAngle are forwarded to that renderer right away.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.RotateRenderer;

import java.util.logging.Logger;

public class Rotate extends AbstractDrawable2DOperation {

	private static final Logger log = Logger.getLogger(Rotate.class
			.getName());

	/**
	 * Starts at 0 until setAngle is called; its unit is whatever RotateRenderer expects.
	 */
	private double angle;

	private RotateRenderer renderer;

	//
	// Render methods
	//

	@Override
	protected Renderer2D createCombinedRenderer(Renderer2D source,
                                                Renderer2D... children) {

		assert (children.length == 0);

		renderer = new RotateRenderer(source, angle);

		return renderer;
	}

	/**
	 * Returns rotation angle.
	 * 
	 * @return The angle.
	 */
	public double getAngle() {
		return angle;
	}

	/**
	 * Sets rotation angle.
	 * 
	 * @param angle
	 *                The angle.
	 */
	public void setAngle(double angle) {
		this.angle = angle;
		// Before createCombinedRenderer runs, the angle is only stored and is passed to the
		// constructor later.
		if (renderer != null) {
			renderer.setAngle(angle);
		}
	}

	public String getXsdFileName() {
		return "operator";
	}


}
