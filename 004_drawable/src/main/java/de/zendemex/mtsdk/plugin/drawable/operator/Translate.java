package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.TranslateRenderer;

import java.util.logging.Logger;

/**
 * Shifts its single source by x and y. Both are passed in on creation and forwarded to the
 * renderer afterwards.
 */
public class Translate extends AbstractDrawable2DOperation {

	private static final Logger log = Logger.getLogger(Translate.class
			.getName());

	/**
	 * Both offsets start at 0 until set.
	 */
	private double x;
	private double y;

	private TranslateRenderer renderer;

	//
	// Render methods
	//

	@Override
	protected Renderer2D createCombinedRenderer(Renderer2D source,
                                                Renderer2D... children) {

		// Takes exactly one source; extra children are not used.
		assert (children.length == 0);

		renderer = new TranslateRenderer(source, x, y);

		return renderer;
	}

	/**
	 * Returns x-position of operation.
	 * 
	 * @return The position.
	 */
	public double getX() {
		return x;
	}

	/**
	 * Sets x-position of operation.
	 * 
	 * @param x
	 *                The position.
	 */
	public void setX(double x) {
		this.x = x;
		if (renderer != null) {
			renderer.setX(x);
		}
	}

	/**
	 * Returns y-position of operation.
	 * 
	 * @return The position.
	 */
	public double getY() {
		return y;
	}

	/**
	 * Sets y-position of operation.
	 * 
	 * @param y
	 *                The position.
	 */
	public void setY(double y) {
		this.y = y;
		if (renderer != null) {
			renderer.setY(y);
		}
	}

	public String getXsdFileName() {
		return "operator";
	}


}
