/*
 * Maintains the settings of a Box2D distance joint and keeps them up to date. Length is stored in
 * scene units and converted with the world scale each time the joint definition is prepared.
 * Damping and frequency live directly in the shared jointDef. Every setter calls updateJoint,
 * which rebuilds a live joint. Shape changes recompute both local anchors from the two
 * anchor-point objects.
 */
package de.zendemex.mtsdk.plugin.physics;

import org.jbox2d.dynamics.joints.DistanceJoint;
import org.jbox2d.dynamics.joints.DistanceJointDef;

public abstract class AbstractDistanceJoint<THIS_ANCHOR extends ThisAnchorPoint, CONNECTED_ANCHOR extends ConnectedAnchorPoint> extends
        AbstractJoint<DistanceJointDef, DistanceJoint> {

    /**
     * Kept unscaled; setupJointDef converts it, so changing the world scale needs no new call to
     * setLength.
     */
    private float length;

    /**
     * These initializers run after the AbstractJoint constructor but before any subclass
     * constructor body, so factory implementations cannot rely on subclass fields.
     */
    protected final THIS_ANCHOR thisAnchorPoint = createThisAnchorPoint();
    protected final CONNECTED_ANCHOR connectedAnchorPoint = createConnectedAnchorPoint();

    protected abstract THIS_ANCHOR createThisAnchorPoint();
    protected abstract CONNECTED_ANCHOR createConnectedAnchorPoint();

    public AbstractDistanceJoint() {
    }

    public AbstractDistanceJoint(
            AbstractDistanceJoint<THIS_ANCHOR, CONNECTED_ANCHOR> toCopy) {
        super(toCopy);
        length = toCopy.length;
        // jointDef.length is copied, but setupJointDef recomputes it from length before every
        // joint creation.
        jointDef.dampingRatio = toCopy.jointDef.dampingRatio;
        jointDef.frequencyHz = toCopy.jointDef.frequencyHz;
        jointDef.length = toCopy.jointDef.length;
    }



    @Override
    protected DistanceJointDef createJointDef() {
         DistanceJointDef def = new DistanceJointDef();
         // Defaults to letting the joined bodies collide with each other; the copy constructor in
         // AbstractJoint can overwrite this.
         def.collideConnected = true;
         return def;
    }

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
        updateJoint();
    }

    public float getDampingRatio() {
        return jointDef.dampingRatio;
    }

    public void setDampingRatio(float dampingRatio) {
        jointDef.dampingRatio = dampingRatio;
        updateJoint();
    }

    public float getFrequencyHz() {
        return jointDef.frequencyHz;
    }

    public void setFrequencyHz(float frequencyHz) {
        jointDef.frequencyHz = frequencyHz;
        updateJoint();
    }

    @Override
    protected void setupJointDef(WorldContainer worldContainer) {
        // Example: a length of 100 with a world scale of 0.02 gives a Box2D length of 2.
        jointDef.length = length * worldContainer.getWorldScale();
    }

    @Override
    protected void handleBodyShapeChanged(Body thisBody, Body connectedBody, Shape shape) {

        Body bodyA = findBodyA(thisBody);
        Body bodyB = findBodyB(connectedBody);

        // Anchors are only recomputed when both bodies are in a world and enabled; otherwise the
        // previous local anchors in jointDef stay as they were.
        if (jointIsPossible(bodyA, bodyB)) {
            boolean changedA = thisAnchorPoint.getBodyAnchorPointInto(bodyA, jointDef.localAnchorA);
            boolean changedB = connectedAnchorPoint.getBodyAnchorPointInto(bodyB, jointDef.localAnchorB);
            // A live joint is patched in place instead of being rebuilt, and only when at least
            // one anchor really moved.
            if ((changedA || changedB) && joint != null) {
                joint.getLocalAnchorA().set(jointDef.localAnchorA);
                joint.getLocalAnchorB().set(jointDef.localAnchorB);
            }
        }

    }

}
