package de.zendemex.mtsdk.core.canvas;

import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.util.AngleCalculator;

import java.awt.geom.Point2D;

/**
 * Rotation in radians, then uniform scale, then offset. The fields are public and changed in
 * place.
 */
public final class Transformation implements Cloneable
{
    public double angle;
    public double scale;
    public double offX;
    public double offY;

    private boolean isNearTo(double a, double b, double delta)
    {
        return Math.abs(a - b) <= delta;
    }

    private boolean isNearToAsAngle(double a, double b, double delta)
    {
        // Uses the angular distance, so angles just either side of 0 and 2π count as close.
        return AngleCalculator.RAD.getAngleDistance(a, b) <= delta;
    }

    public Transformation()
    {
    }

    public Transformation(double withAngle, double withScale, double withX, double withY)
    {
        this.angle = withAngle;
        this.scale = withScale;
        this.offX = withX;
        this.offY = withY;
    }

    /**
     * Compares exactly. This overloads rather than overrides Object.equals, so collections still
     * use identity.
     */
    public boolean equals(Transformation other)
    {
        return angle == other.angle && scale == other.scale && offX == other.offX && offY == other.offY;
    }

    public boolean isNearTo(Transformation other, double delta)
    {
        return isNearTo(other, delta, false);
    }

    /**
     * The same delta bounds the angle difference (radians), the scale difference and both offsets.
     */
    public boolean isNearTo(Transformation other, double delta, boolean ignoreTranslation)
    {
        return this.isNearToAsAngle(angle, other.angle, delta) &&
                isNearTo(scale, other.scale, delta) &&
                (ignoreTranslation || (isNearTo(offX, other.offX, delta) &&
                isNearTo(offY, other.offY, delta)));
    }

    public String toString()
    {
        return "Transformation(" + offX + "/" + offY + " angle=" + angle + " scale=" + scale + ")";
    }

    public void setTo(Transformation other)
    {
        this.angle = other.angle;
        this.scale = other.scale;
        this.offX = other.offX;
        this.offY = other.offY;
    }

    /**
     * The offsets arrive as floats and are widened to double.
     */
    public void setTo(double angle, double scale, float offX, float offY)
    {
        this.angle = angle;
        this.scale = scale;
        this.offX = offX;
        this.offY = offY;
    }

    public Transformation clone()
    {
        return new Transformation(angle, scale, offX, offY);
    }

    public void transformPoint(Point2D.Double p)
    {
        // The result overwrites p in place.
        transformPointInto(p.getX(), p.getY(), p);
    }

    /**
     * Rotation only, with no scale or offset. For example, angle π/2 maps (1, 0) to about (0, 1).
     */
    public void rotate(double dx, double dy, Point2D.Double result)
    {
        final double cos = Math.cos(angle);
        final double sin = Math.sin(angle);
        result.setLocation(dx * cos - dy * sin, dx * sin + dy * cos);
    }

    /**
     * Transforms a point by this transformation object. Result is stored in given point instance
     * <p/>
     * new p = scale(rotate(p)) + offset
     * <p/>
     * The transformation is applied in the following way: first the rotation with respect to the origin o
     * is applied, then the scaling with respect to the origin is applied, followed by an offset [offx, offy].
     * <p/>
     * Given points should be in world coordinates, hence pointing right, down, in
     * pixels and radian:
     * <p/>
     * (0px, 0px)   (100px, 0)      (200, 0)
     * (0, 100px)   (100px, 100px)  (200, 100)
     * (0, 200px)   (100px, 200px)  (200, 200)
     */
    public void transformPointInto(double x, double y, Point2D.Double result)
    {
        ContainerUtils.transformPointWithRespectToOriginInto(x, y, scale, angle, offX, offY, result);
    }

    public double getOffX()
    {
        return offX;
    }

    public double getOffY()
    {
        return offY;
    }

    public double getAngle()
    {
        return angle;
    }

    public double getScale()
    {
        return scale;
    }
}
