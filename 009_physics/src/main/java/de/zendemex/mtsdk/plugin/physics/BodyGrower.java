/*
 * On each draw pass where the body exists, multiplies the container's scale by growRate, clamps it
 * to the optional scale limits of the container's Transform, and resizes the body shape to match.
 * Reaching a limit distributes ACTION_SCALE_MIN or ACTION_SCALE_MAX for that container.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.mtos.Transform;

/**
 * An affector that grows the body depending on the grow rate
 *
 *
 */
public class BodyGrower extends BodyAffectorAttributeObject implements MtScriptable {

    private double growRate = 1.1;
    private final boolean fadeOut = false;

    @Override
    protected void affectBody(Body body, org.jbox2d.dynamics.Body box2dBody, MtContainer container) {
        Transform transform = container.getTransform();
        // Unset limits fall back to Double.MAX_VALUE and Double.MIN_VALUE.
        final Double maxScale = transform.isScaleMaxSet()
                ? transform.getScaleMax().doubleValue()
                : Double.MAX_VALUE;
        final Double minScale = transform.isScaleMinSet()
                ? transform.getScaleMin().doubleValue()
                : Double.MIN_VALUE;
        final double scale = container.getScale();

        // apply grow rate
        double newScale = scale;
        newScale *= growRate;

        /*
        * make sure that after scale change scale
		* is within bounds. Do this before updating the box2dBody:
		* this will prevent resizing when resizing has been locked.
		*/
        if (scale <= minScale && newScale < scale) {
            return;
        } else if (maxScale <= scale && newScale > scale) {
            return;
        } else if (newScale <= minScale || maxScale <= newScale) {
            // Example: max 2.0, scale 1.9, rate 1.1 gives 2.09, clamped to 2.0 with
            // ACTION_SCALE_MAX.
            if (newScale <= minScale) {
                newScale = minScale;
                container.getProject().distributeMessage(new ActionMessage("ACTION_SCALE_MIN", container));
            } else {
                newScale = maxScale;
                container.getProject().distributeMessage(new ActionMessage("ACTION_SCALE_MAX", container));
            }
        }

        // Only a real change updates the scale and calls updateShape, which resizes the shape
        // within the world.
        if (scale != newScale) {
            container.setScale(newScale);
            body.updateShape();
        }
    }

    public double getGrowRate() {
        return growRate;
    }

    public void setGrowRate(double growRate) {
        this.growRate = growRate;
    }

    @Override
    public String getScopeName() {
        return "bodyGrower";
    }

}
