package de.zendemex.mtsdk.mtos;

import java.awt.geom.Point2D;

/**
 * Performs scaling directly on the target's transformation for instant rendering.
 */
public class Scalable extends AbstractScalable {

    /**
     * Scale the target object about the point specified by scaleCenter.
     *
     * @param scaleBy The value to scale.
     */
    @Override
    protected void apply(double scaleBy, Point2D scaleCenter) {
        if(target.isAnchorFlexible()) {
            // The centre comes in the source's local coordinates and is converted into its
            // parent's before scaling about it.
            scaleCenter = source.localToParent(scaleCenter);
                target.scaleRotateByAbout(scaleBy, 0, scaleCenter.getX(), scaleCenter.getY(), isElastic());
        } else {
            // A non-flexible anchor ignores scaleCenter; elastic scaling writes the transform's
            // scale directly instead of calling setScale.
            if(isElastic()) {
                target.getTransform().setScale(target.getScale() * scaleBy);
            } else {
                target.setScale(target.getScale() * scaleBy);
            }
        }
    }

}
