/*
 * Ties a scene-graph container to a jbox2d body and keeps the two in step. Some settings (type,
 * damping, inertia scale as gravity scale, fixed rotation, bullet) go into the BodyDef when
 * getBox2dBody lazily builds the jbox2d body, which happens only while enabled and placed in a
 * WorldContainer; the rest, such as density, friction and collision values, are only stored and
 * exposed here. addToWorld hands the body to its Shape and drag gesture. Around each world step,
 * prepareWorldStep pushes container data and damping into jbox2d, and postprocessWorldStep copies
 * the simulated pose back to the container. Enable changes add or remove the body and report to
 * BodyEnabledListeners.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.base.MtEventManager;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.MtUniqueGenericAttributeObject;
import de.zendemex.mtsdk.mtos.Vector2d;
import de.zendemex.mtsdk.plugin.physics.misc.Constants;
import de.zendemex.mtsdk.util.RoundTools;

import java.awt.geom.Point2D;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;

public class Body extends MtAttributeObjectBase implements MtExtension, MtUniqueGenericAttributeObject,
        MtIdTranslationAware, MtScriptable {

    /**
     * Set by onAttach or setContainingContainer; the transform sync methods use it without a null
     * check, so it has to be set before the body takes part in world steps.
     */
    private MtContainer container;
    private Shape shape;
    private float density = Constants.DEFAULT_DENSITY;
    /**
     * Created lazily by getBox2dBody and set back to null by removeFromWorld.
     */
    private org.jbox2d.dynamics.Body box2dBody = null;
    private WorldContainer worldContainer;
    private float angularDamping = 0;
    private float linearDamping = 0;
    /**
     * Handed to jbox2d as gravityScale in getBox2dBody.
     */
    private float inertiaScale = 1;
    private float restitution = 0.5f;
    private float friction = Constants.DEFAULT_FRICTION;
    private boolean preventRotation = false;
    private boolean roundPosition = false;
    private boolean monitorContainerSize = false;
    private boolean monitorContainerTransform = false;
    private DampingMode dampingMode = DampingMode.DEFAULT;
    /**
     * Offset in container units that puts the body origin up and to the left of the container's
     * top-left corner; both sync directions apply it.
     */
    private double margin = 0;
    private boolean enabled = true;
    /**
     * True once the current enabled state has been reported to listeners; each enabled change
     * resets it.
     */
    private boolean enabledNotified = false;
    private int collisionCategory = Constants.DEFAULT_COLLISION_CATEGORY;
    private int collisionCategoryFilterMask = 0x0001;
    private int collisionGroup = Constants.DEFAULT_COLLISION_GROUP;
    private BodyType type = BodyType.DYNAMIC;
    private boolean bullet = false;

    private boolean isDraggable = true;
    private boolean sensor = false;

    /**
     * Every Body, including one built with a world, starts with a RectangularShape and registers
     * the handlers that turn fired events into listener calls.
     */
    public Body() {
        this.setShape(new RectangularShape());

        addEventHandler(BodyEnabledListener.class, new MtEventManager.MtAttributeObjectEventHandlerStartRemove<BodyEnabledListener>() {
            @Override
            protected void onInvoke(BodyEnabledListener object, Object[] args) {
                super.onInvoke(object, args);
                // args[0] is the Boolean given to fireEvent, unboxed for the listener.
                object.handleEnabledChanged(Body.this, ((Boolean)args[0]).booleanValue());
            }

            @Override
            protected void onStart(BodyEnabledListener object, Object[] args) {
                object.handleEnabledChanged(Body.this, ((Boolean)args[0]).booleanValue());
            }

            @Override
            protected void onEnd(BodyEnabledListener object, Object[] args) {
                // A listener being removed is told false, whatever the current enabled state is.
                object.handleEnabledChanged(Body.this, false);
            }
        });

        // makes sure that enabled notifications will be sent.
        fireEvent(BodyEnabledListener.class, true);

        addEventHandler(BodyShapeChangeListener.class, new MtEventManager.MtAttributeObjectEventHandlerStartRemove<BodyShapeChangeListener>() {
            @Override
            protected void onInvoke(BodyShapeChangeListener object, Object[] args) {
                super.onInvoke(object, args);
                // args[0] is the Shape passed to fireEvent by handleChangedBodySize.
                object.handleBodyShapeChanged(Body.this, (Shape) args[0]);
            }

            @Override
            protected void onStart(BodyShapeChangeListener object, Object[] args) {
                object.handleBodyShapeChanged(Body.this, (Shape) args[0]);
            }

            @Override
            protected void onEnd(BodyShapeChangeListener object, Object[] args) {
            }
        });

    }

    public Body(WorldContainer worldContainer) {
        this();
        this.worldContainer = worldContainer;
    }

    /**
     * When disabled this only records the world, so a later setEnabled(true) has a world to add
     * to. The closing notification goes out only if enabledNotified is still false.
     */
    public void addToWorld(WorldContainer worldContainer) {
        // initialize world
        this.worldContainer = worldContainer;
        // at this point, a Body cannot be added to different world containers.
        assert (this.worldContainer == null || worldContainer == this.worldContainer);

        if (enabled) {
            shape.addToWorld(this, worldContainer);
            // Drag gestures are connected only for enabled, draggable bodies; removeFromWorld
            // disconnects them.
            if (isDraggable()) {
                worldContainer.connectDragGesture(container);
            }
        }
        fireEnabledNotification(enabled);
    }

    /**
     * While still enabled, setEnabled(false) calls back into this method once: that inner call
     * disposes the jbox2d body and sends the false notification, then this outer call finds
     * box2dBody null and its own notification blocked by enabledNotified. When already disabled,
     * setEnabled does nothing and this call does the remaining disposal itself.
     */
    void removeFromWorld() {
        setEnabled(false);
        if (box2dBody != null && worldContainer != null) {
            worldContainer.disconnectDragGesture(container);
            worldContainer.disposeBody(container, box2dBody);
            box2dBody = null;
        }
        fireEnabledNotification(enabled);
    }

    /**
     * Returns the same jbox2d body until removeFromWorld clears it. When none exists yet, one is
     * built only if enabled and a world is known; otherwise null is returned.
     */
    public org.jbox2d.dynamics.Body getBox2dBody() {
        if (enabled && box2dBody == null && worldContainer != null) {
            BodyDef def = new BodyDef();

            // The new body starts at rest; its position and angle come from the container right
            // after creation.
            def.linearVelocity.x = 0;
            def.linearVelocity.y = 0;
            def.type = getType();
            def.angularDamping = angularDamping;
            def.linearDamping = linearDamping;
            def.gravityScale = inertiaScale;
            def.fixedRotation = preventRotation;
            def.bullet = bullet;

            box2dBody = worldContainer.getWorld().createBody(def);
            // User data points back to this Body, so code holding only the jbox2d body can reach
            // it.
            box2dBody.setUserData(this);
            // This call re-enters getBox2dBody, but box2dBody is already set, so it simply returns
            // it.
            updateBox2dBodyTransformByContainer();
        }

        return box2dBody;
    }

    /**
     * Runs before a world step. Exit accelerations go first because their result tells the damping
     * mode whether exit forces act on this body. Size and transform are re-read from the container
     * only when the matching monitor flag is set.
     */
    void prepareWorldStep(WorldContainer worldContainer) {
        boolean exitForcesActiveForBody = worldContainer.applyExitAccelerations(container, box2dBody);
        if (monitorContainerSize) {
            shape.updateSize(this, worldContainer);
        }
        if (monitorContainerTransform) {
            updateBox2dBodyTransformByContainer();
        }
        getDampingMode().apply(box2dBody, this, exitForcesActiveForBody);
    }

    /**
     * Maps the container's margin-shifted corner into world-container coordinates, scales it to
     * jbox2d units and applies it with the summed rotation. Example: margin 5, container at (100,
     * 50) directly under the world with no rotation or scale, world scale 0.01: corner (95, 45),
     * body position (0.95, 0.45).
     */
    void updateBox2dBodyTransformByContainer() {

        org.jbox2d.dynamics.Body body = getBox2dBody();

        //
        // calculate position of rectangle where margin moves
        // towards the upper left corner of the container.
        //
        Point2D.Double p = new Point2D.Double(-margin, -margin);
        // transform to world node
        ContainerUtils.containerToAncestorInplace(container, worldContainer.getId(), p);

        Vec2 pos = new Vec2((float) p.x * worldContainer.getWorldScale(),
                (float) p.y * worldContainer.getWorldScale());
        float rotation = bodyRotationFromContainer();

        // setTransform is skipped when position and angle already match, so an unchanged container
        // leaves the body's transform alone.
        if (!pos.equals(body.getTransform().p) || (rotation != body.getTransform().q.getAngle())) {
            body.setTransform(pos, rotation);
        }

    }

    /**
     * Adds the container's rotation in degrees to that of every ancestor below the world
     * container, each converted to radians. Example: container 30, parent 15, grandparent is the
     * world: 45 degrees, about 0.785 radians. If the world is never found, the walk goes up to the
     * root.
     */
    private float bodyRotationFromContainer() {
        float rot = (float) Math.toRadians(container.getRotation());

        // the rotation applies in order from the body to its parents
        // up to the first container that is the World Container.

        MtContainer c = container;
        while ((c = c.getParent()) != null && !(c.getId().equals(worldContainer.getId()))) {
            rot += Math.toRadians(c.getRotation());
        }

        return rot;
    }

    /**
     * Runs after a world step so the container shows the simulated pose.
     */
    void postprocessWorldStep(WorldContainer worldContainer) {
        // box2d body transform is synced to container.
        updateContainerTransfromFromBox2dBody();
    }

    /**
     * Inverse of updateBox2dBodyTransformByContainer. Rotation is set first, so the corner mapped
     * below already uses the new angle.
     */
    private void updateContainerTransfromFromBox2dBody() {

        org.jbox2d.dynamics.Body body = getBox2dBody();

        container.setRotation(containerRotationFromBody());

        // replace container position with
        // box2d body coordinates
        double anchorX = container.getAnchorX();
        double anchorY = container.getAnchorY();

        double x = (double) body.getPosition().x / worldContainer.getWorldScale();
        double y = (double) body.getPosition().y / worldContainer.getWorldScale();

        // Short path for a container placed directly in the world with its anchor at the origin:
        // its position is the body position in container units plus the margin. Example: body
        // (0.95, 0.45), world scale 0.01, margin 5: (95, 45) becomes (100, 50).
        if (anchorX == 0 && anchorY == 0 && container.getParent() == worldContainer) {

            x += margin;
            y += margin;

        } else {

            // Otherwise the body position gets the offset between the container's current position
            // and its currently mapped corner added, so the container moves by the body's
            // displacement.
            Point2D.Double p = new Point2D.Double(-margin, -margin);
            // transform to world node
            ContainerUtils.containerToAncestorInplace(container, worldContainer.getId(), p);

            x += container.getPosX() - p.getX();
            y += container.getPosY() - p.getY();

        }

        container.setPosX(RoundTools.roundIfRequested(x, roundPosition));
        container.setPosY(RoundTools.roundIfRequested(y, roundPosition));
    }

    /**
     * Inverse of bodyRotationFromContainer: the body angle in degrees minus each ancestor's
     * rotation below the world. Example: body 45 degrees, parent 15: the container gets 30.
     */
    private double containerRotationFromBody() {
        double rot = Math.toDegrees(getBox2dBody().getAngle());
        // the rotation applies in order from the body to its parents
        // up to the first container that is the World Container.
        MtContainer c = container;
        while ((c = c.getParent()) != null && !(c.getId().equals(worldContainer.getId()))) {
            rot -= c.getRotation();
        }
        return rot;
    }

    /**
     * Resizes the shape from the container only when both a shape and a world exist; otherwise it
     * does nothing.
     */
    public void updateShape() {
        if (shape != null && worldContainer != null) {
            shape.updateSize(this, worldContainer);
        }
    }

    /**
     * Handles a size change of the shape: mass data is recomputed from the current fixtures, the
     * first PhysicsDragGesture on the container is told, then BodyShapeChangeListeners get the
     * current shape. Needs an existing jbox2d body.
     */
    void handleChangedBodySize() {
        box2dBody.resetMassData();
        PhysicsDragGesture[] pDragGesture = container.getAttributeObjects(PhysicsDragGesture.class);
        if (pDragGesture != null && pDragGesture.length > 0) {
            pDragGesture[0].handleChangedBodySize();
        }
        fireEvent(BodyShapeChangeListener.class, shape);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Only a real change acts. Enabling without a world just flips the flag and sends nothing.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            //
            // we want to avoid a situation, where the Body is added
            // to the World Container, so a notification is needed again.
            //
            this.enabledNotified = false;

            if (enabled) {
                if (worldContainer != null) {
                    this.addToWorld(worldContainer);
                }
            } else {
                removeFromWorld();
            }
        }
    }

    /**
     * At most one event goes out per enabled change, and none before a world is known; the value
     * comes from the argument, not the field.
     */
    private void fireEnabledNotification(boolean enabled) {
        if (worldContainer != null && !enabledNotified) {
            fireEvent(BodyEnabledListener.class, enabled);
            enabledNotified = true;
        }
    }

    /**
     * Listeners, joints and the shape are kept as attribute objects of this Body and found again
     * by type through getAttributeObjects.
     */
    public void addBodyListener(BodyListener l) {
        addAttributeObject(l);
    }

    public void removeBodyListener(BodyListener l) {
        removeAttributeObject(l);
    }

    public BodyListener[] getBodyListeners() {
        return getAttributeObjects(BodyListener.class);
    }

    public void addJoint(Joint joint) {
        addAttributeObject(joint);
    }

    public void removeJoint(Joint joint) {
        removeAttributeObject(joint);
    }

    public Joint[] getJoints() {
        return getAttributeObjects(Joint.class);
    }

    public Shape getShape() {
        return shape;
    }

    /**
     * replaceAttributeObject swaps the old shape for the new one among the attribute objects; in
     * the constructor the old value is null.
     */
    public void setShape(Shape shape) {
        replaceAttributeObject(this.shape, shape);
        this.shape = shape;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public WorldContainer getWorldContainer() {
        return worldContainer;
    }

    public float getAngularDamping() {
        return angularDamping;
    }

    /**
     * This and the setters below only store the value; an existing jbox2d body keeps what its
     * BodyDef had when it was created.
     */
    public void setAngularDamping(float angularDamping) {
        this.angularDamping = angularDamping;
    }

    public float getLinearDamping() {
        return linearDamping;
    }

    public void setLinearDamping(float linearDamping) {
        this.linearDamping = linearDamping;
    }

    public float getInertiaScale() {
        return inertiaScale;
    }

    public void setInertiaScale(float inertiaScale) {
        this.inertiaScale = inertiaScale;
    }

    public float getFriction() {
        return friction;
    }

    public void setFriction(float friction) {
        this.friction = friction;
    }

    public boolean isPreventRotation() {
        return preventRotation;
    }

    public void setPreventRotation(boolean preventRotation) {
        this.preventRotation = preventRotation;
    }

    public DampingMode getDampingMode() {
        return dampingMode;
    }

    public void setDampingMode(DampingMode dampingMode) {
        this.dampingMode = dampingMode;
    }

    public boolean isRoundPosition() {
        return roundPosition;
    }

    public void setRoundPosition(boolean roundPosition) {
        this.roundPosition = roundPosition;
    }

    public boolean isMonitorContainerSize() {
        return monitorContainerSize;
    }

    public void setMonitorContainerSize(boolean monitorContainerSize) {
        this.monitorContainerSize = monitorContainerSize;
    }

    public double getMargin() {
        return margin;
    }

    public void setMargin(double margin) {
        this.margin = margin;
    }

    public String getScopeName() {
        return "body";
    }

    public String getXsdFileName() {
        return "physics";
    }

    public float getRestitution() {
        return restitution;
    }

    public void setRestitution(float restitution) {
        this.restitution = restitution;
    }

    public int getCollisionCategory() {
        return collisionCategory;
    }

    public void setCollisionCategory(int collisionCategory) {
        this.collisionCategory = collisionCategory;
    }

    public int getCollisionGroup() {
        return collisionGroup;
    }

    public void setCollisionGroup(int collisionGroup) {
        this.collisionGroup = collisionGroup;
    }

    public int getCollisionCategoryFilterMask() {
        return collisionCategoryFilterMask;
    }

    public void setCollisionCategoryFilterMask(int collisionCategoryFilterMask) {
        this.collisionCategoryFilterMask = collisionCategoryFilterMask;
    }

    public BodyType getType() {
        return type;
    }

    public void setType(BodyType type) {
        this.type = type;
    }

    public boolean isBullet() {
        return bullet;
    }

    public void setBullet(boolean bullet) {
        this.bullet = bullet;
    }

    /**
     * Forwards id translation to each attached joint; the Body's own fields are left unchanged.
     */
    @Override
    public void translateIds(MtIdTranslator idTranslator) {
        for (Joint x : getJoints()) {
            x.translateIds(idTranslator);
        }
    }

    public boolean isSensor() {
        return sensor;
    }

    public void setSensor(boolean sensor) {
        this.sensor = sensor;
    }

    public boolean isMonitorContainerTransform() {
        return monitorContainerTransform;
    }

    public void setMonitorContainerTransform(boolean monitorContainerTransform) {
        this.monitorContainerTransform = monitorContainerTransform;
    }

    public boolean isDraggable() {
        return isDraggable;
    }

    public void setDraggable(boolean isDraggable) {
        this.isDraggable = isDraggable;
    }

    public MtContainer getContainingContainer() {
        return container;
    }

    public void setContainingContainer(MtContainer container) {
        this.container = container;
    }

    /**
     * Overwrites any container set earlier through setContainingContainer.
     */
    @Override
    protected void onAttach(MtProject project, MtContainer container) {
        super.onAttach(project, container);
        this.container = container;
    }

    /**
     * The point is in body-local jbox2d coordinates and is converted to a world point, as
     * applyForce expects; nothing happens when no jbox2d body can be obtained.
     */
    public void applyForceToLocalPoint(float forceX, float forceY, float pointX, float pointY) {

        org.jbox2d.dynamics.Body body = getBox2dBody();

        if (body != null) {
            body.applyForce(new Vec2(forceX, forceY),
                    body.getWorldPoint(new Vec2(pointX, pointY)));
        }

    }

    /**
     * Values are in jbox2d units, not divided by the world scale; with no jbox2d body the new
     * Vector2d is returned as constructed.
     */
    public Vector2d getLinearVelocity() {
        Vector2d result = new Vector2d();

        org.jbox2d.dynamics.Body body = getBox2dBody();

        if (body != null) {
            Vec2 vec = body.getLinearVelocity();
            result.setXY(vec.x, vec.y);
        }

        return result;
    }
}
