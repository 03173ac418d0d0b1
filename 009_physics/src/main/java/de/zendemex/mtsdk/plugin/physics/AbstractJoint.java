/*
 * Ties a Box2D joint to the lifecycle of the scene graph. Subclasses supply the JointDef type and
 * fill it in setupJointDef. The carrier's body and the body of the connected container, which is
 * referenced by id, are resolved lazily into jointDef.bodyA and bodyB. The live joint is created
 * only when this joint and both bodies are enabled and in a world. Enable and shape events from
 * the carrier arrive through this object's listener methods. Events from the connected body arrive
 * through ConnectedBodyListener, which onAttach registers. Parameter changes rebuild the live
 * joint through updateJoint.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.plugin.physics.misc.ImmutableContainerReferenceAO;

import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.joints.JointDef;

public abstract class AbstractJoint<JOINT_DEF extends JointDef, JOINT extends org.jbox2d.dynamics.joints.Joint> extends MtAttributeObjectBase
        implements Joint, MtIdTranslationAware, BodyEnabledListener, BodyShapeChangeListener, MtExtension, MtScriptable{

    /**
     * Holds the connected container by id, so the id has to be translated when containers are
     * copied.
     */
    private final ImmutableContainerReferenceAO connectedContainer = new ImmutableContainerReferenceAO();

    private final ConnectedBodyListener connectedEnabledListener = new ConnectedBodyListener();

    private boolean enabled = true;

    protected JOINT_DEF jointDef;

    /**
     * Live Box2D joint; null whenever it has not been created or has been dropped.
     * createBox2dJoint acts only while it is null.
     */
    protected JOINT joint = null;

    /**
     * Cached after the first successful resolution; findBodyB ignores later arguments once it is
     * set.
     */
    private Body connectedBody;

    private String id;

    /**
     * Set in onDetach so that ConnectedBodyListener.onDetach does not call removeJoint back on a
     * carrier that is already detaching.
     */
    private boolean isDetaching = false;


    public AbstractJoint() {
        // Runs before subclass field initializers, so createJointDef implementations must not read
        // subclass fields.
        jointDef = createJointDef();
    }

    public AbstractJoint(AbstractJoint<?, ?> toCopy) {
        this();
        id = toCopy.id;
        jointDef.collideConnected = toCopy.jointDef.collideConnected;
        jointDef.type = toCopy.jointDef.type;
    }

    @Override
    public void translateIds(MtIdTranslator idTranslator) {

        connectedContainer.translateIds(idTranslator);

    }

    protected abstract JOINT_DEF createJointDef();

    protected void handleBodyShapeChanged(Body thisBody, Body connectedBody, Shape changedShape) {
        //nothing
    }

    /**
     * thisBody or connectedBody is null, depending on which side raised the event; the find
     * methods fill in the missing side.
     */
    private void handleEnableChanged(Body thisBody, Body connectedBody, boolean isEnabled){

        if(isEnabled){
            createBox2dJoint(thisBody, connectedBody);
        }
        else{
            // Only the reference is cleared, so the next enable event can create a fresh joint.
            joint=null;
        }

    }

    private void createBox2dJoint(Body bodyA, Body bodyB) {

        bodyA = findBodyA(bodyA);
        bodyB = findBodyB(bodyB);

        // Both bodies must be resolved before setupJointDef, because setupJointDef reads the world
        // scale from bodyA's container.
        if (joint == null && jointIsPossible(bodyA, bodyB)) {
            WorldContainer worldContainer = bodyA.getWorldContainer();
            assert worldContainer != null;
            setupJointDef(worldContainer);
            createJointFromDef(worldContainer);
        }

    }

    protected boolean jointIsPossible(Body bodyA, Body bodyB) {

        if(!enabled){
            return false;
        }

        if(bodyA == null || bodyB == null ||
                bodyA.getWorldContainer() == null ||
                bodyB.getWorldContainer() == null){
            return false;
        }

        // Both bodies are expected to share one world; a joint across worlds is not supported.
        assert bodyA.getWorldContainer() == bodyB.getWorldContainer();

        return bodyA.isEnabled() && bodyB.isEnabled();
    }

    protected Body findBodyA(Body bodyA) {

        // With no event body given, the carrier's body is recovered from the Box2D body stored
        // earlier, whatever its container.
        if(bodyA == null){
        bodyA = getBody(jointDef.bodyA, null);
        }

        // Writing back keeps jointDef.bodyA in step with the resolved body for the later
        // createJoint.
        if(bodyA != null) jointDef.bodyA = bodyA.getBox2dBody();

        return bodyA;
    }

    protected Body findBodyB(Body bodyB) {

        if(connectedBody == null){

            if(bodyB == null){
                // Resolution prefers the stored Box2D body if it lies on the connected container,
                // else the first Body there.
                bodyB = getBody(jointDef.bodyB,
                        connectedContainer.hasTarget()? connectedContainer.getTarget() : null
                            );
            }

            connectedBody = bodyB;
        }

        if(connectedBody != null) jointDef.bodyB = connectedBody.getBox2dBody();

        return connectedBody;
    }


    protected abstract void setupJointDef(WorldContainer worldContainer);

    /**
     * A known Box2D body is accepted when no fallbackContainer is given (the A side) or when its
     * containing container is fallbackContainer.
     * Otherwise the first Body on the fallback is used, or null.
     */
    private Body getBody(org.jbox2d.dynamics.Body body, MtContainer fallbackContainer) {

        if(body != null){
            Body borgBody = WorldContainer.getBodyFromBox2dBody(body);
            MtContainer containingContainer = borgBody.getContainingContainer();
            if (fallbackContainer == null || containingContainer == fallbackContainer) {
                return borgBody;
            }
        }

        if (fallbackContainer != null) { //try to find a Body attribute object on the fallback container
            Body[] bodyAttributeObjects = fallbackContainer.getAttributeObjects(Body.class);
            return (bodyAttributeObjects.length > 0) ? bodyAttributeObjects[0] : null;
        }
        return null;
    }

    private void createJointFromDef(WorldContainer worldContainer) {
        assert(joint == null);
        // Unchecked cast; the world returns the joint type matching the subclass's JointDef.
        joint = (JOINT) worldContainer.getWorld().createJoint(jointDef);
    }

    private void destroyBox2dJoint() {
        if (joint != null) {
            // The world is taken from the joint itself, so no WorldContainer lookup is needed.
            joint.getBodyA().getWorld().destroyJoint(joint);
            joint = null;
        }
    }

    /**
     * JointDef fields affect the joint only when it is created, so any setter that changes them
     * rebuilds a live joint here. With no live joint, the new values wait for the next creation.
     */
    protected void updateJoint(){

        if(!enabled){
            return;
        }

        if (joint != null) {
            WorldContainer worldContainer = findWorldContainer();
            if(worldContainer != null) {
                setupJointDef(worldContainer);
                recreateJoint(worldContainer);
            }
        }
    }

    /**
     * Tries bodyA's world first and falls back to bodyB's world.
     */
    private WorldContainer findWorldContainer() {
        World world = null;
        if (jointDef.bodyA!=null){
            world = jointDef.bodyA.getWorld();
        }else if (jointDef.bodyB!=null){
            world = jointDef.bodyB.getWorld();
        }
        return WorldContainer.getWorldContainerFromBox2dWorld(world);
    }

    public void recreateJoint(WorldContainer worldContainer) {

            // Destroying has to come first, because createJointFromDef asserts that no joint
            // exists.
            destroyBox2dJoint();
            createJointFromDef(worldContainer);
    }


    @Override
    public void onAttach(MtProject project) {
        super.onAttach(project);

        // The reference is attached first, so its target can be resolved from the project before
        // the body lookup.
        connectedContainer.onAttach(project);

        if(connectedContainer.hasTarget()){
            connectedBody = connectedContainer.getTarget().
                        <Body>getMtUniqueGenericAttributeObject(Body.class);

            if(connectedBody != null){
                // Connected-side enable and shape events reach this joint only through this
                // registration.
                connectedBody.addBodyListener(connectedEnabledListener);
            }
        }
    }

    @Override
    public void onDetach(MtProject project) {
        super.onDetach(project);
        isDetaching=true;
        // Skipped when the listener is itself detaching, so the two onDetach paths do not remove
        // each other twice.
        if(carrier instanceof Body
                && !connectedEnabledListener.isDetaching
                && connectedBody!=null){

            connectedBody.removeBodyListener(connectedEnabledListener);
        }

    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(this.enabled != enabled) {
            this.enabled = enabled;
            if(enabled){
                // Requires the carrier container to hold at least one Body; index 0 fails
                // otherwise.
                createBox2dJoint(container.getAttributeObjects(Body.class)[0], connectedBody);
            }
            else{
                // Unlike handleEnableChanged, this path removes the joint from the Box2D world.
                destroyBox2dJoint();
            }

        }
    }

    @Override
    public String getConnectedId() {
        return connectedContainer.getTargetId();
    }

    @Override
    public void setConnectedId(String connectedId) {
        connectedContainer.setTargetId(connectedId);
    }

    @Override
    public void setConnected(MtContainer connected) {
        connectedContainer.setTarget(connected);
    }

    @Override
    public boolean isCollideConnected() {
        return jointDef.collideConnected;
    }

    @Override
    public void setCollideConnected(boolean collideConnected) {
        // No updateJoint here, so a live joint keeps its old collide setting until it is
        // recreated.
        jointDef.collideConnected = collideConnected; 
    }

    @Override
    public void handleEnabledChanged(Body body, boolean enabled) {
        // Events from the carrier's own body fill the this-body slot.
        handleEnableChanged(body, null, enabled);
    }

    @Override
    public void handleBodyShapeChanged(Body body, Shape shape) {
        handleBodyShapeChanged(body, null, shape);

    }

    /**
     * Forwards the connected body's events into the outer joint, with the body placed in the
     * connected slot.
     */
    private final class ConnectedBodyListener extends MtAttributeObjectBase implements BodyEnabledListener, BodyShapeChangeListener {

        private boolean isDetaching = false;

        @Override
        public void handleEnabledChanged(Body body, boolean enabled) {
            handleEnableChanged(null, body, enabled);
        }

        @Override
        public void handleBodyShapeChanged(Body body, Shape shape) {
            AbstractJoint.this.handleBodyShapeChanged(null, body, shape);
        }

        @Override
        protected void onDetach(MtProject project) {
            super.onDetach(project);
            isDetaching=true;
            // When the connected side goes away first, the whole joint is removed from its carrier
            // body.
            if(!AbstractJoint.this.isDetaching && AbstractJoint.this.carrier instanceof Body){
                ((Body) AbstractJoint.this.carrier).removeJoint(AbstractJoint.this);
            }
        }
    }

    public String getXsdFileName() {
        return "physics";
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    /**
     * The joint's id also serves as its script scope name.
     */
    public String getScopeName(){
        return id;
    }

}
