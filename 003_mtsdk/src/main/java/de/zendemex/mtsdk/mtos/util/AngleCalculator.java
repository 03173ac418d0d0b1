/*
 * Works with angles in radians, degrees or turns, where each constant sets the half circle and the
 * full circle and radian factor follow from it. Angles are normalized into [0, FULL_CIRCLE) before
 * they are compared, averaged, tested against intervals or converted; the static lerp methods work
 * in degrees.
 */
package de.zendemex.mtsdk.mtos.util;

import java.util.Collection;

public enum AngleCalculator {

    RAD, 
    DEG {
        @Override
        protected double getHalfCircle() {
            return 180;
        }
    },
    UNIT {
        @Override
        protected double getHalfCircle() {
            return 0.5;
        }
    };
    
    
    /**
     * Evaluated per constant as it is built, so DEG gets 180, UNIT 0.5 and RAD, keeping the
     * default, Math.PI.
     */
    public final double HALF_CIRCLE = getHalfCircle();
    public final double FULL_CIRCLE = 2 * HALF_CIRCLE;
    public final double TO_RAD_FACTOR = Math.PI / HALF_CIRCLE;
    
    
    
    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is shifted up once; in DEG,
     * -30 becomes 330.
     */
    public final double getNormalizedAngle(double phi) {
        phi = phi % FULL_CIRCLE;
        if (phi < 0) phi += FULL_CIRCLE;
        return phi;
    }
    
    protected double getHalfCircle() {
        return Math.PI;
    }
    
    
    /**
     * Gives the shorter arc, in [0, half circle]; in DEG, 10 and 350 give a normalized -340, which
     * is 20 and stays.
     */
    public final double getAngleDistance(double phi1, double phi2) {
        double del = getNormalizedAngle(phi1 - phi2);
        if (del > getHalfCircle()) del = FULL_CIRCLE - del;
        return del;
    }
    
    
    /**
     * Averages unit vectors rather than raw numbers, so in DEG 350 and 10 give 0, not 180. A mean
     * vector with squared length at most 0.0001 throws, as for 0 and 180, or for an empty
     * collection, whose 0/0 gives NaN.
     */
    public final double getAngleMean(Collection<Double> angles) throws Exception {
        final double nullDelta = 0.0001;
        double x = 0;
        double y = 0;
        for (double phi: angles) {
            phi *= TO_RAD_FACTOR;
            x += Math.cos(phi);
            y += Math.sin(phi);
        }
        x /= angles.size();
        y /= angles.size();
        if (x * x + y * y > nullDelta) {
            return getNormalizedAngle(Math.atan2(y, x)/TO_RAD_FACTOR);
        } else throw new Exception("there is no meaningful mean of these angles!");
    }
    
    
    public final double getAngleVariance(Collection<Double> angles) throws Exception {
        double mean = getAngleMean(angles);
        double var = 0;
        for (double phi: angles) {
            phi = getAngleDistance(mean, phi);
            var += phi * phi;
        }
        var /= angles.size();
        return var;
    }
    
    
    /**
     * Both offsets are measured counterclockwise from intervalStart, so the interval may wrap; in
     * DEG from 350 to 20, phi 5 gives 15 <= 30 and is inside.
     */
    public final boolean inInterval(double phi, double intervalStart, double intervalEnd) {
        return getNormalizedAngle(phi - intervalStart) <= getNormalizedAngle(intervalEnd - intervalStart);
    }
    
    
    public final double convertFrom(AngleCalculator to, double phi) {
        return to == this ? phi : to.convertTo(this, phi);
    }
    
    public final double convertTo(AngleCalculator to, double phi) {
        return to == this ? phi : phi * to.HALF_CIRCLE / HALF_CIRCLE;
    }
    
    /**
     * Checks if going counterclockwise is the shortest way from phiFrom to phiTo.
     * @param phiFrom start angle
     * @param phiTo target angle
     * @return <code>true</code> if going counterclockwise is the "shortest" way from phiFrom to phiTo.
     */
    public final boolean isShortestWayCounterclockwise(double phiFrom, double phiTo) {
        // A difference of exactly a half circle is not below HALF_CIRCLE, so it counts as
        // clockwise.
        return getNormalizedAngle(phiTo - phiFrom) < HALF_CIRCLE;
    }
    
    public final boolean isShortestWayClockwise(double phiFrom, double phiTo) {
        return !isShortestWayCounterclockwise(phiFrom, phiTo);
    }
    
    /**
     * Shifts beta by a full circle when the raw difference exceeds a half circle, so the blend
     * takes the short way; 350 and 10 at t = 0.5 blend 350 with 370 into 360, which wraps to 0.
     */
    public static double angleLerpDegrees(double alpha, double beta, double t) {
        alpha = alpha % DEG.FULL_CIRCLE;
        beta = beta % DEG.FULL_CIRCLE;
        double d = alpha - beta;
        if (d > DEG.HALF_CIRCLE) beta += DEG.FULL_CIRCLE;
        if (d < -DEG.HALF_CIRCLE) beta -= DEG.FULL_CIRCLE;
        d = alpha * (1 - t) + beta * t;
        d = d % DEG.FULL_CIRCLE;
        if (d < 0) d += DEG.FULL_CIRCLE;
        return d;
    }
    
    public static double angleLerpRadians(double alpha, double beta, double t) {
        return Math.toRadians(angleLerpDegrees(Math.toDegrees(alpha), Math.toDegrees(beta), t));
    }
}
