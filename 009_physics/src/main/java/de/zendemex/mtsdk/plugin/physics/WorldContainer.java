/*
 * Runs a JBox2D physics world inside a scene container and keeps a map from scene containers to
 * box2d bodies. Bodies are registered by visiting children with a RegisterBodiesVisitor once the
 * container is initialized, and they are disposed when children are removed. On each frame before
 * transforms, unless paused, it applies fixed per-frame rotations, lets every Body attribute
 * object prepare, steps the world and then lets each Body postprocess. Pixel coordinates are
 * converted to world units with a 0.01 scale. Designer parameter-set start and end messages pause
 * the simulation and then resume it from reset, resting positions.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.actions.ActionMessageReceiver;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.plugin.physics.misc.RegisterBodiesVisitor;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.jbox2d.collision.broadphase.BroadPhase;
import org.jbox2d.common.Mat22;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.ContactManager;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;
import org.jbox2d.dynamics.joints.MouseJoint;
import org.jbox2d.dynamics.joints.MouseJointDef;
import org.jbox2d.dynamics.joints.RevoluteJointDef;

/**
 * Shared state is bodyMap, rotatingObjectsSpeed and the world; the public mutators that touch them
 * are mostly synchronized on this instance.
 */
public class WorldContainer extends Container implements MtExtension {

    private static final Logger log = Logger.getLogger(WorldContainer.class.getName());

    /**
     * Upper bound in seconds for one world step; an average frame of 50 ms would give 0.05 s,
     * which is capped to 0.04 s.
     */
    public final static float MAXIMAL_TIME_STEP = 0.04f;

    public static final double MIN_GESTURE_DISTANCE = 80;

    /**
     * Box2D never lets fixtures that share a negative group index collide, so giving every fixture
     * this group turns off all contacts between bodies.
     */
    public final static int NO_COLLISION_GROUP = -7;

    /**
     * Exit settings for the body's center of mass: insets are in pixels, the acceleration is a
     * constant push and the coefficient scales with how far the point is past the inset.
     */
    private boolean useExitAccelerations = false;
    private float exitAccelerationInsets = 0;
    private float exitAcceleration = 0;
    private float exitAccelerationCoefficient = 0;

    /**
     * Same settings applied to the two AABB corners of a body's first fixture; used only when the
     * center check applied no force.
     */
    private boolean useExitAccelerationsBB = false;
    private float exitAccelerationInsetsBB = 0;
    private float exitAccelerationCoefficientBB = 0;
    private float exitAccelerationBB = 0;

    /**
     * World subclass that exposes the protected contact manager and links back to the owning
     * container for getWorldContainerFromBox2dWorld.
     */
    final class ContainerWorld extends World {

        ContainerWorld(Vec2 gravity, boolean doSleep) {
            super(gravity);
            setAllowSleep(doSleep);
        }

        public ContactManager getContactManager() {
            return this.m_contactManager;
        }

        WorldContainer getWorldContainer() {
            return WorldContainer.this;
        }

        /**
         * Destroys and re-creates the fixture's broadphase proxies from the body's current
         * transform, so the broadphase registers the fixture again.
         */
        public void recreateProxy(Fixture fix) {
            BroadPhase broadPhase = getContactManager().m_broadPhase;
            fix.destroyProxies(broadPhase);
            fix.createProxies(broadPhase, fix.m_body.m_xf);
        }
    };

    /**
     * Starts with zero gravity and sleeping disabled; the constructor replaces the gravity through
     * setGravity.
     */
    private final ContainerWorld world = new ContainerWorld(new Vec2(0, 0), false);
    /**
     * Static body with default settings that serves as bodyA for mouse joints, which need a fixed
     * partner.
     */
    private final org.jbox2d.dynamics.Body dummyBody = world.createBody(new BodyDef());
    /**
     * 100 pixels make 1 world unit, so a 250 px position becomes 2.5.
     */
    private final float worldScale = 0.01f;
    /**
     * Values can be null, which the step loops skip.
     */
    private final Map<MtContainer, org.jbox2d.dynamics.Body> bodyMap = new HashMap<MtContainer, org.jbox2d.dynamics.Body>();
    /**
     * Angle in radians added to a body on every frame, not per second, because
     * employContainerRotationSpeeds adds it once per call.
     */
    private final Map<org.jbox2d.dynamics.Body, Double> rotatingObjectsSpeed = new HashMap<org.jbox2d.dynamics.Body, Double>();

    private volatile boolean physicsPaused = false;

    private boolean useCollisions = true;

    private Gravity gravity;

    private boolean debug = false;
    
    /**
     * Resuming through setPhysicsPaused(false) also resets body transforms and velocities.
     */
    private final ActionMessageReceiver parameterSetEndReciever = new ActionMessageReceiver() {

        @Override
        public void handleMessage(ActionMessage message) {
            setPhysicsPaused(false);
        }
    };
    
    private final ActionMessageReceiver parameterSetStartReciever = new ActionMessageReceiver() {
        @Override
        public void handleMessage(ActionMessage message) {
            setPhysicsPaused(true);
        }
    };

    public WorldContainer() {
        setGravity(new Gravity());

        world.setWarmStarting(true);
        // Forces are cleared by hand right after each step in stepPhysics, so forces applied
        // during preparation act for exactly one step.
        world.setAutoClearForces(false);
        world.setContinuousPhysics(true);
    }

    @Override
    protected void onBeforeTransform(MtCanvas canvas) {
        if (!physicsPaused) {
            // Any Throwable is printed and swallowed so a failing step still lets the frame
            // transform.
            try {
                employContainerRotationSpeeds();
                prepareWorldStep();
                stepPhysics();
                postprocessWorldStep();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Runs even while paused, so the container still transforms.
        super.onBeforeTransform(canvas);
    }

    /**
     * Rotates each body about its center of mass instead of its origin: the origin is turned
     * around the center by speed and the angle grows by speed. Example: origin (1,0), center
     * (0,0), speed π/2 moves the origin to (0,1) and adds π/2 to the angle.
     */
    private void employContainerRotationSpeeds() {
        for (Map.Entry<org.jbox2d.dynamics.Body, Double> entry : rotatingObjectsSpeed.entrySet()) {
            org.jbox2d.dynamics.Body body = entry.getKey();
            float speed = entry.getValue().floatValue();
            
             float angle = body.getAngle();
            float newAngle = angle + speed;
            
            Vec2 pos = body.getWorldPoint(new Vec2());
            Vec2 center = body.getWorldCenter();
            Vec2 corner = pos.sub(center);
            Mat22 R = Mat22.createRotationalTransform(speed);
            corner = R.mul(corner);
            corner = corner.add(center);
            body.setTransform(corner, newAngle);
        }
    }

    private void prepareWorldStep() {
        for (Map.Entry<MtContainer, org.jbox2d.dynamics.Body> entry : bodyMap.entrySet()) {
            MtContainer child = entry.getKey();
            org.jbox2d.dynamics.Body body = entry.getValue();
            if (body == null) {
                continue;
            }
            prepareWorldStep(child, body);
        };
    }

    private void prepareWorldStep(MtContainer child, org.jbox2d.dynamics.Body body) {
        Body mtBody = getBodyFromBox2dBody(body);
        mtBody.prepareWorldStep(this);
    }

    private void postprocessWorldStep() {
        for (Map.Entry<MtContainer, org.jbox2d.dynamics.Body> entry : bodyMap.entrySet()) {
            MtContainer child = entry.getKey();
            org.jbox2d.dynamics.Body body = entry.getValue();
            if (body == null) {
                continue;
            }
            postprocessWorldStep(child, body);
        };
    }
    
    private void postprocessWorldStep(MtContainer child, org.jbox2d.dynamics.Body body) {
        Body mtBody = getBodyFromBox2dBody(body);
        mtBody.postprocessWorldStep(this);
    }


    /**
     * Forces are multiplied by mass so the resulting acceleration does not depend on mass. The
     * bounding-box check runs only when the center check applied nothing. Returns whether any
     * force was applied.
     */
    boolean applyExitAccelerations(MtContainer child, org.jbox2d.dynamics.Body body) {
        boolean exitAccelerationsApplied = false;
        if (useExitAccelerations) {
            exitAccelerationsApplied = applyForceIfPointIsOutside(body, body.getWorldCenter(),
                    exitAcceleration * body.getMass(), exitAccelerationCoefficient * body.getMass(), exitAccelerationInsets * worldScale);
        }
        if (!exitAccelerationsApplied && useExitAccelerationsBB) {
            // Reads the first fixture's first AABB, so the body must have at least one fixture;
            // both corners are tested and the results ORed together.
            exitAccelerationsApplied |= applyForceIfPointIsOutside(body, body.m_fixtureList.getAABB(0).upperBound,
                    exitAccelerationBB * body.getMass(), exitAccelerationCoefficientBB * body.getMass(), exitAccelerationInsetsBB * worldScale);
            exitAccelerationsApplied |= applyForceIfPointIsOutside(body, body.m_fixtureList.getAABB(0).lowerBound,
                    exitAccelerationBB * body.getMass(), exitAccelerationCoefficientBB * body.getMass(), exitAccelerationInsetsBB * worldScale);
        }
        return exitAccelerationsApplied;
    }

    /**
     * Pushes the point back toward the container's inner area on each axis where it lies within
     * insets of an edge or beyond it. Example: width 800 px gives 8, insets 0.5, x 7.8 exceeds
     * 7.5, so fx = 7.5 - 7.8 = -0.3; with coefficient 10 and force 2 that becomes -3 + -2 = -5,
     * pointing inward.
     */
    private boolean applyForceIfPointIsOutside(org.jbox2d.dynamics.Body body, Vec2 point, float force, float forceCoefficient, float insets) {
        float worldWidth = (float) getWidth() * worldScale;
        float worldHeight = (float) getHeight() * worldScale;
        Vec2 f;
        boolean exitForceApplied = false;
        //for x axis
        if (point.x < insets | point.x > worldWidth - insets) {
            // Distance from the point to the inset line, positive when the point is past the left
            // edge and negative when it is past the right edge; signum then gives the constant
            // push the same direction.
            float fx = point.x < insets ? insets - point.x : worldWidth - insets - point.x;
            fx = fx * forceCoefficient + Math.signum(fx) * force;
            f = new Vec2(fx, 0);
            body.applyForce(f, point);
            exitForceApplied = true;
        }

        //for y axis
        if (point.y < insets | point.y > worldHeight - insets) {
            // Same rule on the y axis, using the container height.
            float fy = point.y < insets ? insets - point.y : worldHeight - insets - point.y;
            fy = fy * forceCoefficient + Math.signum(fy) * force;
            f = new Vec2(0, fy);
            body.applyForce(f, point);
            exitForceApplied = true;
        }

        return exitForceApplied;
    }
    /**
     * Last logged step time; only used for debug logging.
     */
    double prevStepTime = 0;

    private void stepPhysics() {
        MtProject project = getProject();
        float stepDuration = calcStepDuration(project.getFrameRate());

        // Uses 10 velocity and 10 position iterations, then clears the forces itself because
        // auto-clearing is off.
        world.step(stepDuration, 10, 10);
        world.clearForces();
    }

    private float calcStepDuration(float frameRate) {
        // Uses the project's average frame duration in seconds, capped at MAXIMAL_TIME_STEP; 16.67
        // ms gives about 0.0167 s and 60 ms gives 0.04 s. It logs only in debug mode when the
        // value moves by more than 1 ms.
        float stepTime = (float) Math.min(MAXIMAL_TIME_STEP, project.getAverageFrameDurationNanos() * 1e-9);
        if (Math.abs(stepTime - prevStepTime) > 0.001 && debug) {
            log.warning("step Time changed: " + stepTime);
            prevStepTime = stepTime;
        }
        return stepTime;
    }

    /**
     * Copies each container's transform back into its box2d body and zeroes its velocities, so the
     * simulation resumes from positions placed in the designer, at rest.
     */
    private void resetBodyTransformations() {
        for (org.jbox2d.dynamics.Body body : bodyMap.values()) {
            getBodyFromBox2dBody(body).updateBox2dBodyTransformByContainer();
            body.setLinearVelocity(new Vec2());
            body.setAngularVelocity(0);
        }
    }

    @Override
    public void onAttach(MtProject project) {
        // Pause and resume are driven by designer messages, and both receivers are unregistered in
        // onDetach.
        project.registerReceiver(parameterSetStartReciever, new ActionMessage[]{new ActionMessage("DESIGNER_LOCAL_PARAMETER_SET_START", "")});
        project.registerReceiver(parameterSetEndReciever, new ActionMessage[]{new ActionMessage("DESIGNER_LOCAL_PARAMETER_SET_END", "")});
        super.onAttach(project);
    }

    @Override
    protected void onInit(MtCanvas canvas) {
        super.onInit(canvas);
        
        // Registers bodies only after super.onInit; children added later are handled by
        // onAddChild.
        addChildrenAsBodies();
    }
    
    @Override
    public void onDetach(MtProject project) {
        super.onDetach(project);
        project.unregisterReceiver(parameterSetStartReciever);
        project.unregisterReceiver(parameterSetEndReciever);
    }

    private void addChildrenAsBodies() {
        for (MtContainer child : getChildren()) {
            addChildAsBody(child);
        }
    }
    
    @Override
    public void onAddChild(MtContainer child) {
        super.onAddChild(child);

        addChildAsBodyIfNecessary(child);
    }

    /**
     * Before initialization nothing happens because onInit registers all children at that time;
     * containers already in bodyMap are skipped so no body is registered twice.
     */
    public void addChildAsBodyIfNecessary(MtContainer child) {
        if (isInitialized() && !bodyMap.containsKey(child)) {
            addChildAsBody(child);
        }
    }

    private void addChildAsBody(MtContainer child) {
        child.acceptMtContainerVisitor(new RegisterBodiesVisitor(this));
    }

    @Override
    public void onRemoveChild(MtContainer child) {
        super.onRemoveChild(child);
        removeChildAsBody(child);
    }

    /**
     * Lets the container's Body attribute object remove itself when there is one; otherwise the
     * box2d body is destroyed directly.
     */
    private void removeChildAsBody(MtContainer child) {
        if (bodyMap.containsKey(child)) {
            Body attributeObject = child.getMtUniqueGenericAttributeObject(Body.class);
            if (attributeObject != null) {
                attributeObject.removeFromWorld();
            }
            else {
                disposeBody(child);
            }
        }
    }

    /**
     * Any body already mapped to the container is destroyed first, so the container never has two
     * bodies. Each shape becomes one fixture with the Body's material and collision settings, and
     * then the body is mapped to the containing container.
     */
    public synchronized org.jbox2d.dynamics.Body addBodyWithShapes(Body bodyAO, org.jbox2d.collision.shapes.Shape... shapes) {
        // for shapes added after setUp
        disposeBeforeAdd(bodyAO.getContainingContainer());

        org.jbox2d.dynamics.Body body = bodyAO.getBox2dBody();

        for (org.jbox2d.collision.shapes.Shape s : shapes) {
            FixtureDef fixDef = new FixtureDef();
            fixDef.shape = s;
            copyFromBodyToFixtureDef(bodyAO, fixDef);

            body.createFixture(fixDef);
        }
        addBody(bodyAO.getContainingContainer(), body);

        return body;
    }

    private boolean disposeBeforeAdd(MtContainer c) {
        if (bodyMap.containsKey(c)) {
            disposeBody(c);
            return true;
        }
        return false;
    }

    private void copyFromBodyToFixtureDef(Body bodyAO, FixtureDef fixDef) {
        fixDef.density = bodyAO.getDensity();
        fixDef.friction = bodyAO.getFriction();
        fixDef.restitution = bodyAO.getRestitution();

        fixDef.isSensor = bodyAO.isSensor();
        
        
        // The category is always copied, but when collisions are off the mask is left at its
        // default and the shared negative group overrides it.
        fixDef.filter.categoryBits = bodyAO.getCollisionCategory();
        if (!useCollisions) {
            fixDef.filter.groupIndex = NO_COLLISION_GROUP;
        }
        else {
            fixDef.filter.maskBits = bodyAO.getCollisionCategoryFilterMask();
            fixDef.filter.groupIndex = bodyAO.getCollisionGroup();
        }
    }

    /**
     * Logs and does nothing when the container has no registered body.
     */
    public synchronized void connectDragGesture(MtContainer c) {
        org.jbox2d.dynamics.Body body = bodyMap.get(c);
        if (body == null) {
            log.severe("could not find body for container " + c);
            return;
        }
        PhysicsDragGesture dragGesture = new PhysicsDragGesture(getBodyFromBox2dBody(body), this);
        c.addMtGesture(dragGesture);
    }

    public synchronized void disconnectDragGesture(MtContainer c) {
        PhysicsDragGesture gesture = c.getMtGesture(PhysicsDragGesture.class);
        if (gesture != null) {
            c.removeMtGesture(gesture);
        }
    }

    /**
     * A later call for the same body replaces its speed; the entry is dropped only when the body
     * is disposed.
     */
    public void setRotation(MtContainer c, double speed) {
        org.jbox2d.dynamics.Body body = bodyMap.get(c);
        if (body == null) {
            log.severe("could not find body for container " + c);
            return;
        }
        rotatingObjectsSpeed.put(body, speed);
    }

    public synchronized void disposeBody(MtContainer c) {
        org.jbox2d.dynamics.Body body = bodyMap.get(c);
        if (body != null) {
            disposeBody(c, body);
        }
    }

    /**
     * Disposes the container's own body first and then its descendants, depth first.
     */
    public synchronized void disposeBodyRecursive(MtContainer c) {
        disposeBody(c);
        for (MtContainer child : c.getChildren()) {
            disposeBodyRecursive(child);
        }
    }

    /**
     * Removes the body from both maps before destroying it in the world; Box2D also destroys the
     * body's fixtures and the joints attached to it.
     */
    public synchronized void disposeBody(MtContainer c, org.jbox2d.dynamics.Body body) {
        rotatingObjectsSpeed.remove(body);
        bodyMap.remove(c);
        world.destroyBody(body);
    }

    /**
     * Creates a mouse joint between the dummy body and the container's body, first anchored at the
     * container's center in parent coordinates and then retargeted to the given pixel point, so
     * the body is pulled toward it. maxForce is scaled by mass, so 50 with mass 2 gives 100, and
     * damping ratio 1 damps the pull critically. The joint is not kept here; the world owns it
     * until a body it joins is destroyed.
     */
    public synchronized void createPointJoint(MtContainer c, double targetX, double targetY, double maxForce) {
        org.jbox2d.dynamics.Body body = bodyMap.get(c);
        if (body == null) {
            log.severe("could not find body for container " + c);
            return;
        }

        Point2D center = getCenter(c);
        Vec2 target = new Vec2((float) targetX * worldScale, (float) targetY * worldScale);
        Vec2 anchor = new Vec2((float) center.getX() * worldScale, (float) center.getY() * worldScale);

        MouseJointDef jointDef = new MouseJointDef();
        jointDef.bodyA = dummyBody;
        jointDef.bodyB = body;
        jointDef.maxForce = (float) maxForce * body.getMass();
        jointDef.dampingRatio = 1;
        jointDef.target.set(anchor);
        MouseJoint joint = (MouseJoint) world.createJoint(jointDef);
        joint.setTarget(target);
    }

    /**
     * Anchors are local to each body in pixels and are scaled to world units; angles are given in
     * degrees and converted to radians. The limits are always enabled, and the two joined bodies
     * do not collide with each other.
     */
    public synchronized void createRevoluteJoint(MtContainer c1, MtContainer c2, double x1, double y1, double x2, double y2, double aMin, double aMax, double aRef) {
        org.jbox2d.dynamics.Body b1 = bodyMap.get(c1);
        org.jbox2d.dynamics.Body b2 = bodyMap.get(c2);

        if (b1 == null) {
            log.severe("could not find body for container " + c1);
            return;
        }
        if (b2 == null) {
            log.severe("could not find body for container " + c2);
            return;
        }
        
        RevoluteJointDef jointDef = new RevoluteJointDef();
        jointDef.bodyA = b1;
        jointDef.bodyB = b2;
        jointDef.collideConnected = false;
        jointDef.localAnchorA.set((float) x1 * worldScale, (float) y1 * worldScale);
        jointDef.localAnchorB.set((float)x2 * worldScale, (float) y2 * worldScale);
        jointDef.referenceAngle = (float) Math.toRadians(aRef);
        jointDef.enableLimit = true;
        jointDef.lowerAngle = (float) Math.toRadians(aMin);
        jointDef.upperAngle = (float) Math.toRadians(aMax);

        world.createJoint(jointDef);
    }

    /**
     * Returns the container of the first body, in HashMap iteration order, that has a fixture
     * containing the pixel point, or null when none does; with overlapping shapes the result is
     * not defined.
     */
    public MtContainer isInSomeShape(double x, double y) {
        Vec2 p = new Vec2((float) x * worldScale, (float) y * worldScale);
        for (org.jbox2d.dynamics.Body body : bodyMap.values()) {
            Fixture fixture = body.m_fixtureList;
            while (null != fixture) {
                if (fixture.m_shape.testPoint(body.m_xf, p)) {
                    return getBodyFromBox2dBody(body).getContainingContainer();
                }
                fixture = fixture.getNext();
            }
        }
        return null;
    }

    /**
     * Walks the world's contact list and, for the first touching contact that involves the given
     * container's body, returns the container on the other side; an unregistered container has a
     * null body, which matches no contact, so null is returned.
     */
    public MtContainer touchesSomeShape(MtContainer fly) {
        org.jbox2d.dynamics.Body body = bodyMap.get(fly);
        Contact contact = world.getContactList();
        while (null != contact) {
            if (contact.isTouching()) {
                if (contact.m_fixtureA.m_body == body) {
                    return getBodyFromBox2dBody(contact.m_fixtureB.m_body).getContainingContainer();
                }
                if (contact.m_fixtureB.m_body == body) {
                    return getBodyFromBox2dBody(contact.m_fixtureA.m_body).getContainingContainer();
                }
            }
            contact = contact.getNext();
        }
        return null;
    }

    public World getWorld() {
        return world;
    }

    ContainerWorld getContainerWorld() {
        return world;
    }

    private void addBody(MtContainer cont, org.jbox2d.dynamics.Body body) {
        bodyMap.put(cont, body);
    }

    org.jbox2d.dynamics.Body getDummyBody() {
        return dummyBody;
    }

    /**
     * Takes half the scaled width and height and maps that point into the parent's coordinates.
     */
    private Point2D getCenter(MtContainer c) {
        double w = c.getWidth() * c.getScale();
        double h = c.getHeight() * c.getScale();
        Point2D center = new Point2D.Double(w / 2, h / 2);
        return c.localToParent(center);
    }

    /**
     * On resume, transforms are reset and pending forces cleared before the flag drops, so the
     * next frame steps from the reset state; pausing only sets the flag.
     */
    public void setPhysicsPaused(boolean physicsPaused) {
        if (!physicsPaused) {
            resetBodyTransformations();
            world.clearForces();
        }
        this.physicsPaused = physicsPaused;
    }

    public boolean isPhysicsPaused() {
        return physicsPaused;
    }

    @Override
    public String getXsdFileName() {
        return "physics";
    }

    public boolean isUseExitAccelerations() {
        return useExitAccelerations;
    }

    public void setUseExitAccelerations(boolean useExitAccelerations) {
        this.useExitAccelerations = useExitAccelerations;
    }

    public float getExitAccelerationInsets() {
        return exitAccelerationInsets;
    }

    public void setExitAccelerationInsets(float exitAccelerationInsets) {
        this.exitAccelerationInsets = exitAccelerationInsets;
    }

    public float getExitAccelerationCoefficient() {
        return exitAccelerationCoefficient;
    }

    public void setExitAccelerationCoefficient(float exitAccelerationCoefficient) {
        this.exitAccelerationCoefficient = exitAccelerationCoefficient;
    }

    public boolean isUseCollisions() {
        return useCollisions;
    }

    public void setUseCollisions(boolean useCollisions) {
        this.useCollisions = useCollisions;
    }

    /**
     * Replaces the previous Gravity attribute object and copies its x and y into the world. The
     * argument must be non-null because getX and getY are called on it.
     */
    public void setGravity(Gravity gravity) {
        if (this.gravity != null) {
            removeAttributeObject(this.gravity);
        }
        this.gravity = gravity;
        world.setGravity(new Vec2((float) gravity.getX(), (float) gravity.getY()));
        if (this.gravity != null) {
            addAttributeObject(this.gravity);
        }
    }

    public Gravity getGravity() {
        return gravity;
    }

    public float getWorldScale() {
        return worldScale;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isUseExitAccelerationsBB() {
        return useExitAccelerationsBB;
    }

    public void setUseExitAccelerationsBB(boolean useExitAccelerationsBB) {
        this.useExitAccelerationsBB = useExitAccelerationsBB;
    }

    public float getExitAccelerationInsetsBB() {
        return exitAccelerationInsetsBB;
    }

    public void setExitAccelerationInsetsBB(float exitAccelerationInsetsBB) {
        this.exitAccelerationInsetsBB = exitAccelerationInsetsBB;
    }

    public float getExitAccelerationCoefficientBB() {
        return exitAccelerationCoefficientBB;
    }

    public void setExitAccelerationCoefficientBB(float exitAccelerationCoefficientBB) {
        this.exitAccelerationCoefficientBB = exitAccelerationCoefficientBB;
    }

    public float getExitAcceleration() {
        return exitAcceleration;
    }

    public void setExitAcceleration(float exitAcceleration) {
        this.exitAcceleration = exitAcceleration;
    }

    public float getExitAccelerationBB() {
        return exitAccelerationBB;
    }

    public void setExitAccelerationBB(float exitAccelerationBB) {
        this.exitAccelerationBB = exitAccelerationBB;
    }

    /**
     * Assumes every box2d body's user data is its Body attribute object; other user data would
     * cause a ClassCastException.
     */
    public static Body getBodyFromBox2dBody(org.jbox2d.dynamics.Body body) {
        return (Body) body.getUserData();
    }

    /**
     * Works only for worlds created as ContainerWorld and returns null when the world is null.
     */
    public static WorldContainer getWorldContainerFromBox2dWorld(World world) {
        return world != null ? (((ContainerWorld)world).getWorldContainer()) : null;
    }
    
}
