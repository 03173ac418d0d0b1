/*
 * Drives a Box2D revolute joint with optional angle limits and an angle-tracking motor. Limit and
 * motor settings live in jointDef, and their setters rebuild a live joint through updateJoint.
 * Tracking is a proportional controller run on each draw callback after the container. It sets the
 * motor speed on the live joint from the wrapped difference between the target angle and the
 * current angle. Shape changes recompute local anchors from the two anchor-point objects.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import org.jbox2d.dynamics.joints.RevoluteJoint;
import org.jbox2d.dynamics.joints.RevoluteJointDef;

public abstract class AbstractRevoluteJoint<THIS_ANCHOR extends ThisAnchorPoint, CONNECTED_ANCHOR extends ConnectedAnchorPoint> extends
        AbstractJoint<RevoluteJointDef, RevoluteJoint> implements MtToBeDrawnAfterContainer {

    /**
     * With trackAngle on, the motor is enabled and steered toward targetAngle every frame.
     */
    private boolean trackAngle;
    private float targetAngle;
    /**
     * Proportional factor from the angle error, in radians, to the motor speed.
     */
    private float gain = 0.5f;

    protected abstract THIS_ANCHOR createThisAnchorPoint();

    protected abstract CONNECTED_ANCHOR createConnectedAnchorPoint();

    /**
     * These run before any subclass constructor body, so factory implementations must not depend
     * on subclass fields.
     */
    protected final THIS_ANCHOR thisAnchorPoint = createThisAnchorPoint();
    protected final CONNECTED_ANCHOR connectedAnchorPoint = createConnectedAnchorPoint();


    public AbstractRevoluteJoint() {
    }

    public AbstractRevoluteJoint(AbstractRevoluteJoint<?, ?> toCopy) {
        super(toCopy);

        trackAngle = toCopy.trackAngle;
        targetAngle = toCopy.targetAngle;
        gain = toCopy.gain;

        jointDef.enableLimit = toCopy.jointDef.enableLimit;
        jointDef.enableMotor = toCopy.jointDef.enableMotor;
        jointDef.lowerAngle = toCopy.jointDef.lowerAngle;
        jointDef.maxMotorTorque = toCopy.jointDef.maxMotorTorque;
        jointDef.motorSpeed = toCopy.jointDef.motorSpeed;
        jointDef.referenceAngle = toCopy.jointDef.referenceAngle;
        jointDef.upperAngle = toCopy.jointDef.upperAngle;
    }



    @Override
    protected RevoluteJointDef createJointDef() {
        return new RevoluteJointDef();
    }

    @Override
    protected void setupJointDef(WorldContainer worldContainer) {
        // The bodies of a revolute joint never collide with each other, whatever
        // setCollideConnected stored before creation.
        jointDef.collideConnected = false;
    }

    @Override
    protected void handleBodyShapeChanged(Body thisBody, Body connectedBody, Shape shape) {

        Body bodyA = findBodyA(thisBody);
        Body bodyB =  findBodyB(connectedBody);

        if (jointIsPossible(bodyA, bodyB)) {

            boolean changedA = thisAnchorPoint.getBodyAnchorPointInto(bodyA, jointDef.localAnchorA);
            boolean changedB = connectedAnchorPoint.getBodyAnchorPointInto(bodyB, jointDef.localAnchorB);

            if ((changedA || changedB) && joint != null) {
                joint.getLocalAnchorA().set(jointDef.localAnchorA);
                joint.getLocalAnchorB().set(jointDef.localAnchorB);
            }
        }

    }

    public float getLowerAngle() {
        return jointDef.lowerAngle;
    }

    public void setLowerAngle(float lowerAngle) {
        jointDef.lowerAngle = lowerAngle;
        updateJoint();
    }

    public float getUpperAngle() {
        return jointDef.upperAngle;
    }

    public void setUpperAngle(float upperAngle) {
        jointDef.upperAngle = upperAngle;
        updateJoint();
    }

    public boolean isEnableLimit() {
        return jointDef.enableLimit;
    }

    public void setEnableLimit(boolean enableLimit) {
        jointDef.enableLimit = enableLimit;
        updateJoint();
    }

    public void setTrackAngle(boolean trackAngle) {
        this.trackAngle = trackAngle;
        jointDef.enableMotor = trackAngle;
        // Torque is unbounded, so the motor reaches the commanded speed regardless of load; this
        // is set even when tracking is turned off.
        jointDef.maxMotorTorque = Float.MAX_VALUE;
        updateJoint();
    }

    public boolean isTrackAngle() {
        return this.trackAngle;
    }

    public float getTargetAngle() {
        return targetAngle;
    }

    public void setTargetAngle(float targetAngle) {
        // Needs no rebuild, because drawAfterContainer reads it fresh each frame.
        this.targetAngle = targetAngle;
    }

    public void drawAfterContainer(MtContainer mtContainer, MtCanvas mtCanvas) {
        if (joint != null && trackAngle) {
            // The error is wrapped into [-π, π] so the motor turns the short way. Example: target
            // 0.1 and angle 6.2 give a diff of -6.1, which wraps to about 0.183, so a gain of 0.5
            // sets a speed of about 0.092.
            float diff = targetAngle - joint.getJointAngle();
            float diffNormalized = (float) Math.atan2(Math.sin(diff), Math.cos(diff));
            float speed = gain * diffNormalized;
            // The speed is set on the live joint, not on jointDef, so a rebuild through
            // updateJoint starts from jointDef.motorSpeed again.
            joint.setMotorSpeed(speed);
        }
    }

    public double getGain() {
        return gain;
    }

    /**
     * Stored as float, so precision beyond float is lost.
     */
    public void setGain(double gain) {
        this.gain = (float) gain;
    }
}
