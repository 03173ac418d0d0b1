/*
 * Converts a normalized object input into a root container's frame. Position is scaled by the
 * container size and mapped through parentToLocal, speeds are rotated and divided by scale, and
 * angles become degrees. updateWithObjectInput refreshes the fields in place, and they are
 * volatile so other threads see each write.
 */
package de.zendemex.mtsdk.core.events.object;

import de.zendemex.mtsdk.core.input.ObjectInput;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.awt.geom.Point2D;
import java.util.Locale;

public class ObjectEvent
{
    public final long sId;
    public final long oId;


    public volatile double x;
    public volatile double y;
    public volatile double xSpeed;
    public volatile double ySpeed;
    public volatile double xAccel;
    public volatile double yAccel;
    public volatile double rotation;
    public volatile double rotationSpeed;
    public volatile double rotationAccel;

    public ObjectEvent(ObjectInput objectInput, MtContainer rootTranslation)
    {
        this.sId = objectInput.s_id;
        this.oId = objectInput.o_id;

        updateWithObjectInput(objectInput, rootTranslation);
    }

    public void updateWithObjectInput(ObjectInput objectInput, MtContainer rootTranslation)
    {
        // Inputs are fractions of the container size: x = 0.5 on a container 800 wide becomes 400
        // before parentToLocal.
        final Point2D p = rootTranslation.parentToLocal(objectInput.x * rootTranslation.getWidth(), objectInput.y * rootTranslation.getHeight());

        x = p.getX();
        y = p.getY();
        // update translation speed regarding rotation and screen size

        final double width = rootTranslation.getWidth();
        final double height = rootTranslation.getHeight();

        // consider flipped y axis so rotation has to be inversed
        final double sn = Math.sin(rootTranslation.getRotation() / 180 * Math.PI);
        final double cs = Math.cos(rootTranslation.getRotation() / 180 * Math.PI);

        // Rotates the pixel-scaled speed by the container rotation in degrees, then divides by
        // scale. At rotation 90, xSpeed becomes ySpeed*height and ySpeed becomes -xSpeed*width.
        xSpeed = ((cs * (objectInput.xSpeed * width) + sn * (objectInput.ySpeed * height)) / rootTranslation.getScale());
        ySpeed = ((-sn * (objectInput.xSpeed * width) + cs * (objectInput.ySpeed * height)) / rootTranslation.getScale());

        // The single acceleration is scaled by the diagonal over sqrt 2: a 300x400 container
        // multiplies it by 500/1.414, about 354, and both axes get the same value.
        xAccel = (objectInput.mAccel * Math.sqrt(width * width + height * height) / Math.sqrt(2) / rootTranslation.getScale());
        yAccel = xAccel;

        // Only rotation is made relative to the container; rotation speed and acceleration are
        // just converted from radians to degrees.
        rotation = objectInput.angle * 180 / Math.PI - rootTranslation.getRotation();
        rotationSpeed = objectInput.rSpeed * 180 / Math.PI;
        rotationAccel = objectInput.rAccel * 180 / Math.PI;
    }

    @Override
    public String toString()
    {
        return String.format(Locale.ENGLISH, "ObjectEvent[sId=%d, oId=%d, pos=(%.4f; %.4f), speed=(%.4f, %.4f), accel=(%.4f, %.4f), angle=%.4f, angleSpeed=%.4f, angleAccel=%.4f]",
                sId, oId, x, y, xSpeed, ySpeed, xAccel, yAccel, rotation, rotationSpeed, rotationAccel);
    }
}
