/*
 * Maps its single source onto a quadrilateral given by four corner points, handed to a
 * DistortRenderer. Corners default to the unit square, with y growing downward from the top edge.
 * Each setter only edits a point and marks the state dirty; updatePoints pushes all four corners
 * to the renderer at most once per change, and it runs at renderer creation and before every
 * container transform.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeTransformedBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.DistortRenderer;

import java.awt.geom.Point2D;

public class Distort extends AbstractDrawable2DOperation implements MtToBeTransformedBeforeContainer {

    private DistortRenderer mRenderer;

    /**
     * The points are final and mutated in place by the setters, so each point keeps the same
     * object for the life of this operation.
     */
    private final Point2D.Double topLeft = new Point2D.Double(0, 0);
    private final Point2D.Double topRight = new Point2D.Double(1, 0);
    private final Point2D.Double botLeft = new Point2D.Double(0, 1);
    private final Point2D.Double botRight = new Point2D.Double(1, 1);

    /**
     * True when corners changed since they were last sent; creation forces it true so the first
     * renderer gets the current points.
     */
    private boolean dirty = false;

    @Override
    protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {
        assert children.length == 0;
        mRenderer = new DistortRenderer(source);
        dirty = true;
        updatePoints();
        return mRenderer;
    }

    public void updatePoints() {
        if (dirty && mRenderer != null) {
            // Corners go in the order bottom-left, bottom-right, top-right, top-left; nothing is
            // sent until a renderer exists, and dirty stays set until one does.
            mRenderer.setPoints(botLeft, botRight, topRight, topLeft);
            dirty = false;
        }
    }

    @Override
    public void onBeforeTransform(MtContainer containingContainer, MtCanvas mtCanvas) {
        // Runs before each transform, so corner changes made since the last frame reach the
        // renderer before drawing.
        updatePoints();
    }

	/*------------------------------------------
     * PROPERTIES
	 * --------------------------------------- */

    public double getBotLeftX() {
        return botLeft.x;
    }

    public void setBotLeftX(double x) {
        // Each coordinate setter marks the points dirty; several changes in one frame are sent
        // together on the next updatePoints.
        botLeft.x = x;
        dirty = true;
    }

    public double getBotLeftY() {
        return botLeft.y;
    }

    public void setBotLeftY(double y) {
        botLeft.y = y;
        dirty = true;
    }

    public double getBotRightX() {
        return botRight.x;
    }

    public void setBotRightX(double x) {
        botRight.x = x;
        dirty = true;
    }

    public double getBotRightY() {
        return botRight.y;
    }

    public void setBotRightY(double y) {
        botRight.y = y;
        dirty = true;
    }

    public double getTopRightX() {
        return topRight.x;
    }

    public void setTopRightX(double x) {
        topRight.x = x;
        dirty = true;
    }

    public double getTopRightY() {
        return topRight.y;
    }

    public void setTopRightY(double y) {
        topRight.y = y;
        dirty = true;
    }

    public double getTopLeftX() {
        return topLeft.x;
    }

    public void setTopLeftX(double x) {
        topLeft.x = x;
        dirty = true;
    }

    public double getTopLeftY() {
        return topLeft.y;
    }

    public void setTopLeftY(double y) {
        topLeft.y = y;
        dirty = true;
    }

    @Override
    public String getXsdFileName() {
        return "operator";
    }

}
