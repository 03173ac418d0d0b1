package de.zendemex.mtsdk.plugin.experimental.lines;

import de.zendemex.mtsdk.plugin.experimental.lines.renderer.BezierCurveRenderer;
import de.zendemex.mtsdk.plugin.experimental.lines.renderer.PointStripRenderer;

//@formatter:off
/**
 * Implementation of a Bezier2 curve to draw a spline.
 * First and last point have no tangent, because the curve can't use these points as control points alone.
 * To get interesting shapes you have to add a few more points.<br>
 * <p>
 * Example:<br>
 * <pre><code>
 *  &lt;mt:extension xsi:type="lines:BezierSpline" usePointWidth="true" usePointColor="true" id="my spline"&gt;
 *      &lt;lines:curvePoint x="640" y="220" width="10" color="0xFF5300" tangentX="-15" tangentY="-90"/&gt;
 *      &lt;lines:curvePoint x="790" y="300" width="2" color="0xFF5354" tangentX="-48" tangentY="57"/&gt;
 *      &lt;lines:curvePoint x="800" y="400" width="4" color="0xFF5354" tangentX="-33" tangentY="-60"/&gt;
 *      &lt;lines:curvePoint x="1000" y="600" width="12" color="0xFF5345" tangentX="100" tangentY="-27" /&gt;
 *  &lt;/mt:extension&gt;
 * </pre></code>
 *
 * </p>
 */
//@formatter:on
public class BezierSpline extends PointStrip<CurvePoint> {

    @Override
    protected PointStripRenderer<CurvePoint> createRenderer() {
        // The renderer reads getCurvePoints() in its constructor, and PointStrip creates it on
        // first draw. Points added or removed after that reach it through dirty().
        return new BezierCurveRenderer(this);
    }

    /**
     * adds a new point to the line
     */
    public void addCurvePoint(CurvePoint p) {
        addAttributeObject(p);
    }

    public void removeCurvePoint(CurvePoint p) {
        removeAttributeObject(p);
    }

    public CurvePoint[] getCurvePoints() {
        // The returned array's runtime type must be CurvePoint[]; otherwise a
        // ClassCastException is thrown here.
        return getAttributeObjects(CurvePoint.class);
    }
}
