/*
 * Extends Point with a tangent x/y pair that BezierCurveRenderer uploads into its tangent buffer;
 * unlike Point's setters, the tangent setters notify no observer.
 */
package de.zendemex.mtsdk.plugin.experimental.lines;

/**
 * Used as control Point for the {@code BezierSpline} AttributeObject.
 */
public class CurvePoint extends Point {

    private float tangentX;

    private float tangentY;

    public float getTangentX() {
        return tangentX;
    }

    public void setTangentX(float tangentX) {
        this.tangentX = tangentX;
    }

    public float getTangentY() {
        return tangentY;
    }

    public void setTangentY(float tangentY) {
        this.tangentY = tangentY;
    }
}
