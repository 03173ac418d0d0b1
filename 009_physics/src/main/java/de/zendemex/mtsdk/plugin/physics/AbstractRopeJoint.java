/*
 * Maintains a Box2D rope joint, which caps the distance between two anchors at a maximum length.
 * maxLength and collideConnected are kept in fields and copied into jointDef, with the length
 * scaled, every time setupJointDef prepares a creation. Both setters rebuild a live joint. Shape
 * changes recompute both local anchors from the anchor-point objects.
 */
package de.zendemex.mtsdk.plugin.physics;

import org.jbox2d.dynamics.joints.RopeJoint;
import org.jbox2d.dynamics.joints.RopeJointDef;

public abstract class AbstractRopeJoint<THIS_ANCHOR extends ThisAnchorPoint, CONNECTED_ANCHOR extends ConnectedAnchorPoint> extends
        AbstractJoint<RopeJointDef, RopeJoint> {

    private float maxLength;
    /**
     * Kept separately because setupJointDef overwrites jointDef.collideConnected with this value
     * on every creation.
     */
    private boolean collideConnected;

    protected abstract THIS_ANCHOR createThisAnchorPoint();

    protected abstract CONNECTED_ANCHOR createConnectedAnchorPoint();

    /**
     * These initializers run before any subclass constructor body, so factory implementations must
     * not use subclass fields.
     */
    protected final THIS_ANCHOR thisAnchorPoint = createThisAnchorPoint();
    protected final CONNECTED_ANCHOR connectedAnchorPoint = createConnectedAnchorPoint();

    public AbstractRopeJoint() {
    }

    public AbstractRopeJoint(AbstractRopeJoint<?, ?> toCopy) {
        super(toCopy);

        maxLength = toCopy.maxLength;
        collideConnected = toCopy.collideConnected;

        jointDef.maxLength = toCopy.jointDef.maxLength;
    }

    @Override
    protected RopeJointDef createJointDef() {
        return new RopeJointDef();
    }

    @Override
    protected void setupJointDef(WorldContainer worldContainer) {
        jointDef.collideConnected = collideConnected;
        // Example: a maxLength of 200 with a world scale of 0.01 gives a Box2D maxLength of 2.
        jointDef.maxLength = maxLength * worldContainer.getWorldScale();
    }

    @Override
    protected void handleBodyShapeChanged(Body thisBody, Body connectedBody, Shape shape) {

        Body bodyA = findBodyA(thisBody);
        Body bodyB =  findBodyB(connectedBody);

        if (jointIsPossible(bodyA, bodyB)) {

            boolean changedA = thisAnchorPoint.getBodyAnchorPointInto(bodyA, jointDef.localAnchorA);
            boolean changedB = connectedAnchorPoint.getBodyAnchorPointInto(bodyB, jointDef.localAnchorB);

            // A live joint is patched in place only when an anchor actually changed.
            if ((changedA || changedB) && joint != null) {
                joint.getLocalAnchorA().set(jointDef.localAnchorA);
                joint.getLocalAnchorB().set(jointDef.localAnchorB);
            }
        }

    }

    public float getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(float maxLength) {
        this.maxLength = maxLength;

        updateJoint();
    }

    @Override
    public void setCollideConnected(boolean collideConnected) {
        // Unlike the base setter, this also rebuilds a live joint, so the change applies at once.
        this.collideConnected = collideConnected;
        jointDef.collideConnected = collideConnected;
        updateJoint();
    }
}
