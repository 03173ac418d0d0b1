/*
 * Rotates the target at once: about the given centre when its anchor is flexible, otherwise by
 * adding the angle to its rotation and ignoring the centre.
 */
package de.zendemex.mtsdk.mtos;

import java.awt.geom.Point2D;

/**
 * Performs rotation directly on the target's transformation for instant rendering.
 */
public class Rotatable extends AbstractRotatable {

    @Override
    protected void apply(double rotationInDegrees, Point2D rotationCenter) {
        if(target.isAnchorFlexible()) {
            target.scaleRotateByAbout(1.0, rotationInDegrees, rotationCenter.getX(), rotationCenter.getY(), true);
        } else {
            target.setRotation(target.getRotation()+rotationInDegrees);
        }
    }
}
