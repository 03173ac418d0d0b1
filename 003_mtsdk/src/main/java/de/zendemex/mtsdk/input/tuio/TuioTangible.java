/*
 * Holds the state of one TUIO tangible object: session ID, object ID, position and angle, plus
 * speeds and accelerations written by update. TuioInputProvider creates one on the first "set" for
 * a session and updates it on later ones.
 */
package de.zendemex.mtsdk.input.tuio;

import de.zendemex.mtsdk.core.input.ObjectInput;

/**
 * A tangible object (TUIO object) input.
 */
public class TuioTangible extends ObjectInput {
    public TuioTangible(int s_id, int o_id, double x, double y, double alpha) {
        this.s_id = s_id;
        this.o_id = o_id;
        this.x = x;
        this.y = y;
        this.angle = alpha;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getRspeed() {
        return rSpeed;
    }

    public void setRspeed(double rspeed) {
        this.rSpeed = rspeed;
    }

    public double getRaccel() {
        return rAccel;
    }

    public void setRaccel(double raccel) {
        this.rAccel = raccel;
    }

    /**
     * Writes all eight values at once, with no transform; the provider applies its transform
     * afterwards.
     */
    public void update(double x, double y, double angle, double xspeed, double yspeed, double rspeed, double maccel, double raccel) {
        this.x = x;
        this.y = y;
        this.angle = angle;
        this.xSpeed = xspeed;
        this.ySpeed = yspeed;
        this.rSpeed = rspeed;
        this.mAccel = maccel;
        this.rAccel = raccel;
    }
}
