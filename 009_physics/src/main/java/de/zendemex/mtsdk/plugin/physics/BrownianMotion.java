/*
 * Pushes the body around randomly on each affectBody call. Each force axis and the torque take a
 * Gaussian sample scaled by its deviation, zero it when its size is at most the matching ignore
 * threshold, multiply by mass or rotational inertia, and blend it with the previous value by
 * smoothing. Force and torque are each skipped when their deviation is not positive.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.util.Random;

import org.jbox2d.common.Vec2;

/**
 * An affector that produces brownian motion in the body.
 *
 *
 */
public class BrownianMotion extends BodyAffectorAttributeObject {

    /**
     * One generator is shared by every instance.
     */
    private static final Random rand = new Random();
    private double standardDeviation = 1;
    private double ignoreLessThan = 0;
    private double angleStandardDeviation = 0;
    private double angleIgnoreLessThan = 0;
    private float smoothing = 0;
    private Vec2 force = new Vec2();
    private float torque;

    @Override
    protected void affectBody(Body body, org.jbox2d.dynamics.Body box2dBody, MtContainer container) {

        float mass, inertia;

        if (standardDeviation > 0) {
            mass = box2dBody.getMass();
            // force keeps its value between calls, so smoothing acts as a moving average:
            // smoothing 0 uses only the new sample. Example: smoothing 0.75, previous x 4, new
            // value 8 gives 0.75 * 4 + 0.25 * 8 = 5.
            force.x = smoothing * force.x + (1 - smoothing) * getNextGaussianForce(mass);
            force.y = smoothing * force.y + (1 - smoothing) * getNextGaussianForce(mass);
            // The centre of mass is converted to a world point, as applyForce expects; a force
            // there adds no spin.
            box2dBody.applyForce(force, box2dBody.getWorldPoint(box2dBody.getLocalCenter()));
        }
        if (angleStandardDeviation > 0) {
            inertia = box2dBody.getInertia();
            torque = smoothing * torque + (1 - smoothing) * getNextGaussianTorque(inertia);
            box2dBody.applyTorque(torque);
        }
    }

    private float getNextGaussianTorque(float inertia) {
        return getNextGaussian(inertia, angleStandardDeviation, angleIgnoreLessThan);
    }

    private float getNextGaussianForce(float mass) {
        return getNextGaussian(mass, standardDeviation, ignoreLessThan);
    }

    private float getNextGaussian(float mass, double standardDeviation, double ignoreSmallerThan) {
        double v = rand.nextGaussian() * standardDeviation;
        // A threshold of 0 turns the dead zone off. Example: threshold 0.5, sample -0.3 gives 0;
        // sample 0.8 with mass 2 gives 1.6.
        if (ignoreSmallerThan > 0 && Math.abs(v) <= ignoreSmallerThan) {
            return 0;
        } else {
            return (float) v * mass;
        }
    }

    public double getStandardDeviation() {
        return standardDeviation;
    }

    public void setStandardDeviation(double standardDeviation) {
        this.standardDeviation = standardDeviation;
    }

    public double getIgnoreLessThan() {
        return ignoreLessThan;
    }

    public void setIgnoreLessThan(double ignoreLessThan) {
        this.ignoreLessThan = ignoreLessThan;
    }

    public double getAngleStandardDeviation() {
        return angleStandardDeviation;
    }

    public void setAngleStandardDeviation(double angleStandardDeviation) {
        this.angleStandardDeviation = angleStandardDeviation;
    }

    public double getAngleIgnoreLessThan() {
        return angleIgnoreLessThan;
    }

    public void setAngleIgnoreLessThan(double angleIgnoreLessThan) {
        this.angleIgnoreLessThan = angleIgnoreLessThan;
    }

    public float getSmoothing() {
        return smoothing;
    }

    public void setSmoothing(float smoothing) {
        this.smoothing = smoothing;
    }
}
