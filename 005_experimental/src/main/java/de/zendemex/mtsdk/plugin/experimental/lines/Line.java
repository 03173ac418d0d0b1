package de.zendemex.mtsdk.plugin.experimental.lines;

import de.zendemex.mtsdk.plugin.experimental.lines.renderer.LineRenderer;
import de.zendemex.mtsdk.plugin.experimental.lines.renderer.PointStripRenderer;

import java.util.logging.Logger;

/**
 * This class is the java equivalent to the {@code Line} AttributeObject.
 * <br>
 * Example:<br>
 * <pre><code>
 * &lt;mt:extension xsi:type="lines:Line" color="0x222222" width="3"&gt;
 *     &lt;lines:point x="640" y="220"/&gt;
 *     &lt;lines:point x="790" y="300"/&gt;
 *     &lt;lines:point x="800" y="400"/&gt;
 * &lt;/mt:extension&gt;
 * </code></pre>
 */
public class Line extends PointStrip<Point> {

	private static Logger log = Logger.getLogger(Line.class.getSimpleName());

	public enum Join {
		BEVEL, MITER, ROUND
	}

	/**
	 * MITER adds no join tag in LineRenderer.createShader; only BEVEL and ROUND enable one.
	 */
	private Join join = Join.MITER;

	private float miterLimit = 2;


	@Override
	protected PointStripRenderer<Point> createRenderer() {
		return new LineRenderer(this);
	}

	/**
	 * adds a new point to the line
	 */
	public void addPoint(Point p) {
		addAttributeObject(p);
	}

	public void removePoint(Point p) {
		removeAttributeObject(p);
	}

	public Point[] getPoints() {
		return getAttributeObjects(Point.class);
	}

	public Join getJoin() {
		return join;
	}

	public void setJoin(Join join) {
		this.join = join;
	}

	public float getMiterLimit() {
		return miterLimit;
	}

	/**
	 * Values below 1 are clamped to 1 after a warning, so 0.5 becomes 1. LineRenderer uploads this
	 * every frame, so a change needs no shader rebuild.
	 */
	public void setMiterLimit(float miterLimit) {
		if(miterLimit < 1){
			log.warning("miter limit < 1 is currently not supported");
			miterLimit = 1;
		}
		this.miterLimit = miterLimit;
	}
}
