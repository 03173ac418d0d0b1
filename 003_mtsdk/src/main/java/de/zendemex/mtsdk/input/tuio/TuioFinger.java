package de.zendemex.mtsdk.input.tuio;

import de.zendemex.mtsdk.core.input.TouchInput;

/**
 * A finger (TUIO cursor) touch input.
 */
public class TuioFinger extends TouchInput {
    /**
     * 2^31, used as modulus to fold long ids into int range. Example: 2147483648 maps to 0 and
     * 2147483649 maps to 1. Java's % keeps the sign, so -5 stays -5.
     */
    private static final long INT_MAX_PLUS_ONE = ((long) Integer.MAX_VALUE) + 1L;
    /**
     * The finger ID number.
     */
    private volatile long f_id;

    /**
     * Constructor for a new TuioFinger.
     *
     * @param x x-position
     * @param y y-position
     */
    public TuioFinger(long s_id, long f_id, double x, double y) {
        this.s_id = s_id;
        this.f_id = f_id;
        this.x = x;
        this.y = y;
    }

    /**
     * Returns the session ID number of the finger.
     *
     * @return the session ID number
     */
    public int getS_id() {
        // Only the returned value is folded. The stored s_id keeps its full long value.
        return (int) (s_id % INT_MAX_PLUS_ONE);
    }

    public void setS_id(long s_id) {
        this.s_id = s_id;
    }

    /**
     * Returns the finger ID number of the finger.
     *
     * @return the finger ID number
     */
    public int getF_id() {
        // Same folding as getS_id. Finger ids that differ by a multiple of 2^31 return the same
        // int.
        return (int) (f_id % INT_MAX_PLUS_ONE);
    }

    public void setF_id(long f_id) {
        this.f_id = f_id;
    }

    /**
     * Returns the x position of the finger.
     *
     * @return the x position
     */
    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    /**
     * Returns the y position of the finger.
     *
     * @return the y position
     */
    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getXspeed() {
        return xVelocity;
    }

    public void setXspeed(double xspeed) {
        this.xVelocity = xspeed;
    }

    public double getYspeed() {
        return yVelocity;
    }

    public void setYspeed(double yspeed) {
        this.yVelocity = yspeed;
    }

    public double getMaccel() {
        return mAccel;
    }

    public void setMaccel(double maccel) {
        this.mAccel = maccel;
    }

    /**
     * Replaces position and motion values together. The session and finger ids stay unchanged.
     */
    public void update(double x, double y, double xspeed, double yspeed, double maccel) {
        this.x = x;
        this.y = y;
        this.xVelocity = xspeed;
        this.yVelocity = yspeed;
        this.mAccel = maccel;
    }

    /**
     * Returns the distance of this finger to the given point.
     *
     * @param x, y the point where to measure the distance of this finger to
     * @return the distance of this finger to the given point
     */
    public double getDistance(double x, double y) {
        double xDif = this.x - x;
        double yDif = this.y - y;
        return Math.sqrt(xDif * xDif + yDif * yDif);
    }

    /**
     * Returns the squared distance of this finger to the given point.
     *
     * @param x, y the point where to measure the distance of this finger to
     * @return the squared distance of this finger to the given point
     */
    public double getDistance2(double x, double y) {
        // Squared distance, for comparisons where the square root is not needed.
        double xDif = this.x - x;
        double yDif = this.y - y;
        return (xDif * xDif + yDif * yDif);
    }

    /**
     * Returns the distance of this finger to the given touch input.
     *
     * @param f the touch input where to measure the distance of this finger to
     * @return the distance of this finger to the given touch input
     */
    public double getDistance(TouchInput f) {
        double xDif = x - f.x;
        double yDif = y - f.y;
        return Math.sqrt(xDif * xDif + yDif * yDif);
    }

    /**
     * Returns the squared distance of this finger to the given touch input.
     *
     * @param f the touch input where to measure the distance of this finger to
     * @return the squared distance of this finger to the given touch input
     */
    public double getDistance2(TouchInput f) {
        double xDif = x - f.x;
        double yDif = y - f.y;
        return (xDif * xDif + yDif * yDif);
    }

}
