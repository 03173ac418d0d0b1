package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.FisheyeRenderer;

import java.util.logging.Logger;

/**
 * Magnifies its single source; the radii and zoom level are forwarded to an existing renderer, and
 * all values are passed in when a renderer is created.
 */
public class Fisheye extends AbstractDrawable2DOperation {

	private static final Logger log = Logger.getLogger(Fisheye.class
			.getName());
	/**
	 * Both radii and the zoom level start at 0 until set.
	 */
	private double radiusOuter;
	private double radiusInner;
	private double zoomLevel = 0;
    private boolean antialiasing = true;

    private FisheyeRenderer renderer;

	//
	// Render methods
	//

	@Override
	protected Renderer2D createCombinedRenderer(Renderer2D source,
                                                Renderer2D... children) {

		// Takes exactly one source; extra children are not used.
		assert (children.length == 0);

		renderer = new FisheyeRenderer(source, radiusOuter, radiusInner, zoomLevel, antialiasing);

		return renderer;
	}

    /**
	 * Returns outer radius of fisheye effect.
	 * 
	 * @return The radius.
	 */
	public double getRadiusOuter() {
		return radiusOuter;
	}

	/**
	 * Sets outer radius of fisheye effect.
	 * 
	 * @param radiusOuter
	 *                The radius.
	 */
	public void setRadiusOuter(double radiusOuter) {
		this.radiusOuter = radiusOuter;
		if (renderer != null) {
			renderer.setRadiusOuter(radiusOuter);
		}
	}

	/**
	 * Returns inner radius of fisheye effect.
	 * 
	 * @return The radius.
	 */
	public double getRadiusInner() {
		return radiusInner;
	}

	/**
	 * Sets inner radius of fisheye effect.
	 * 
	 * @param radiusInner
	 *                The radius.
	 */
	public void setRadiusInner(double radiusInner) {
		this.radiusInner = radiusInner;
		if (renderer != null) {
			renderer.setRadiusInner(radiusInner);
		}
	}

	/**
	 * Returns the level of magnification.
	 * 
	 * @return The zoom level.
	 */
	public double getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * Sets the level of magnification.
	 * 
	 * @param zoomLevel
	 *                The zoom level.
	 */
	public void setZoomLevel(double zoomLevel) {
		this.zoomLevel = zoomLevel;
		if (renderer != null) {
			renderer.setZoomLevel(zoomLevel);
		}
	}

    public boolean isAntialiasing() {
        return antialiasing;
    }

    /**
     * Only read when the renderer is created, so a change reaches the output only with the next
     * renderer.
     */
    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

	public String getXsdFileName() {
		return "operator";
	}

}
