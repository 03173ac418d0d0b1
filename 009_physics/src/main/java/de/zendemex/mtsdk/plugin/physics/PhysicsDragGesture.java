/*
 * Drags a Box2D body with fingers by creating one mouse joint per mastered touch, each joining the
 * world container's dummy body to the dragged body. A new touch creates a joint whose target is
 * the finger position in world units, and records the grab point as a RelativeAnchorPoint. Moving
 * a touch updates only that joint's target, and ending or losing the touch destroys the joint. A
 * resize rebuilds the joints so each grab point keeps its fraction of the container. After a touch
 * ends, joint frequency drops to 0.5 and drawAfterChildren raises it back to MAX_FREQUENCY frame
 * by frame.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterChildren;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.AbstractTwoFingerGesture;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.joints.MouseJoint;
import org.jbox2d.dynamics.joints.MouseJointDef;

/**
 * This Gesture allows dragging of a physics body with one or two fingers, using one mouse joint per touch.
 */
public class PhysicsDragGesture extends AbstractTwoFingerGesture implements MtToBeDrawnAfterChildren {

	private Body body = null;
	/**
	 * Template reused for every joint: bodies, max force and damping are set once, and only its
	 * target is rewritten before each createJoint.
	 */
	private final MouseJointDef jointDef = new MouseJointDef();
	private final static float MAX_FREQUENCY = 5f;
	private final static float FORCE_FACTOR = 30000f;
	/**
	 * Keyed by touch and holds only touches that received a joint, so lookups for any other touch
	 * return null.
	 */
	private final Map<MyTouch, MouseJointAndAnchor> jointMap = new HashMap<>();
	private final WorldContainer worldContainer;
	/**
	 * Starts at 0, so the per-frame ramp in drawAfterChildren raises it toward MAX_FREQUENCY from
	 * the first frame; live joints get this value, not jointDef.frequencyHz.
	 */
	private float frequency;

	private class MouseJointAndAnchor {
		MouseJoint joint;
		RelativeAnchorPoint anchor;
	}

	/**
	 * The standard constructor
	 * 
	 * @param body
	 *            the Body which is to drag
	 * @param worldContainer
	 *            The WorldContainer which is the world of the object
	 */
	public PhysicsDragGesture(Body body, WorldContainer worldContainer) {
		super();
		this.body = body;
		this.worldContainer = worldContainer;
		jointDef.bodyA = worldContainer.getDummyBody();
		jointDef.bodyB = body.getBox2dBody();
		// Runs before any touch exists; jointMap is already set by its field initializer, so the
		// loop in updateMouseAnchors sees an empty map.
		updateMaxForce();
		jointDef.frequencyHz = MAX_FREQUENCY;
		jointDef.dampingRatio = 0;
	}

	/**
	 * Updates the max force applied to the Object. This method should be called when the size of the object changes.
	 */
	void handleChangedBodySize() {
		updateMaxForce();
		moveMouseAnchors();
	}

	/**
	 * A Box2D mouse joint takes its body anchor from the target at creation, so moving the anchor
	 * means destroying and recreating each joint. The new joint is built with its target at the
	 * new anchor's world point, and then the old finger target and current frequency are restored.
	 */
	private synchronized void moveMouseAnchors() {
		World world = body.getBox2dBody().getWorld();
		for (MouseJointAndAnchor joint : jointMap.values()) {
			Vec2 anchor = body.getBox2dBody().getLocalPoint(getLocalAnchor(joint.joint));
			joint.anchor.getBodyAnchorPointInto(body, anchor);
			Vec2 target = new Vec2(joint.joint.getTarget());
			world.destroyJoint(joint.joint);
			jointDef.target.set(body.getBox2dBody().getWorldPoint(anchor));
			joint.joint = (MouseJoint) world.createJoint(jointDef);
			joint.joint.setTarget(target);
			joint.joint.setFrequency(frequency);
		}
	}

	private void updateMaxForce() {
		// Scales the force limit with the body's mass, e.g. mass 2 gives 30000 × 2 = 60000;
		// existing joints receive the new value through updateMouseAnchors.
		jointDef.maxForce = FORCE_FACTOR * body.getBox2dBody().getMass();
		updateMouseAnchors();
	}

	private synchronized void updateMouseAnchors() {
		for (MouseJointAndAnchor joint : jointMap.values()) {
			Vec2 localAnchor = getLocalAnchor(joint.joint);
			joint.anchor.getBodyAnchorPointInto(body, localAnchor);
			joint.joint.setMaxForce(jointDef.maxForce);
			joint.joint.setFrequency(frequency);
		}
	}

	private static Vec2 getLocalAnchor(MouseJoint joint) {
		Vec2 localAnchor = new Vec2();
		try {
			// Any IllegalArgumentException is rethrown unchecked, so callers need no handling.
			joint.getAnchorB(localAnchor);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		}
		return localAnchor;
	}

	@Override
	protected boolean touchesMySource(TouchEvent e) {
		// Unless the target is its own only extent, use the default hit test;
		// otherwise test the touch point against the body's fixtures.
		if (target != null) {
			List<MtContainer> extent = target.getExtentContainers();
			if (extent.size() != 1 || extent.get(0) != target)
				return super.touchesMySource(e);
		}

		if (!body.isEnabled())
			return false;

		// Converts the screen point into world container coordinates, then multiplies by the world
		// scale to match the units of the body's fixtures.
		Point2D p2d = worldContainer.globalToLocal(e.x, e.y);
		Vec2 p = new Vec2((float) p2d.getX() * worldContainer.getWorldScale(), (float) p2d.getY() * worldContainer.getWorldScale());

		Fixture fixture = body.getBox2dBody().getFixtureList();
		boolean contained = false;
		// Tests every fixture against the body's current transform; the point counts as inside if
		// any fixture contains it.
		while (fixture != null) {

			org.jbox2d.collision.shapes.Shape shape = fixture.getShape();
			contained |= shape.testPoint(body.getBox2dBody().getTransform(), p);
			fixture = fixture.getNext();
		}

		return contained;
	}

	@Override
	protected void handleMovedTouch(MyTouch mt) {
		updateMouseTarget(mt);
		sendMessage("ACTION_DRAG");
	}

	private synchronized void updateMouseTarget(MyTouch mt) {
		// Touches without a joint are ignored.
		MouseJointAndAnchor jointAndAnchor = jointMap.get(mt);
		if (null == jointAndAnchor) {
			return;
		}

		Point2D pick = toWorldContainerCoordinates(mt);
		float pickX = (float) pick.getX() * worldContainer.getWorldScale();
		float pickY = (float) pick.getY() * worldContainer.getWorldScale();
		Vec2 target = new Vec2(pickX, pickY);

		jointAndAnchor.joint.setTarget(target);
	}

	@Override
	protected synchronized void handleNewMasteredTouch(MyTouch mt) {
		World world = body.getBox2dBody().getWorld();

		Point2D pick = toWorldContainerCoordinates(mt);

		// The target is set before createJoint, so the new joint's anchor on the body lies exactly
		// under the finger and starts with no pull.
		jointDef.target.set((float) pick.getX() * worldContainer.getWorldScale(), (float) pick.getY() * worldContainer.getWorldScale());

		MouseJointAndAnchor jointAndAnchor = new MouseJointAndAnchor();
		jointAndAnchor.joint = (MouseJoint) world.createJoint(this.jointDef);
		jointAndAnchor.anchor = new RelativeAnchorPoint();
		// The grab point is kept as a fraction of the container, so it can be recomputed after a
		// resize.
		jointAndAnchor.anchor.setFromBodyPoint(body, body.getBox2dBody().getLocalPoint(getLocalAnchor(jointAndAnchor.joint)));
		jointMap.put(mt, jointAndAnchor);

		// Only the first touch sends the start and end messages; a second finger adds its joint
		// silently.
		if (touch1 == mt) {
			sendMessage("ACTION_DRAG_START");
		}
	}

	@Override
	protected synchronized void handleEndedTouch(MyTouch mt) {
		// Lowering the frequency softens the joints still held by other fingers, which
		// drawAfterChildren then stiffens again.
		setFrequencLow();
		World world = body.getBox2dBody().getWorld();

		MouseJointAndAnchor jointAndAnchor = jointMap.get(mt);

		// The joint is destroyed only if this touch had one and the body still has a joint list;
		// the map entry is removed either way.
		if (jointAndAnchor != null && body.getBox2dBody().getJointList() != null)
			world.destroyJoint(jointAndAnchor.joint);

		jointMap.remove(mt);

		if (touch1 == mt) {
			sendMessage("ACTION_DRAG_END");
		}
	}

	private void setFrequencLow() {
		frequency = 0.5f;
		updateMouseAnchors();
	}

	@Override
	protected void sendGestureEnd() {
		// Nothing to do here
	}

	private Point2D toWorldContainerCoordinates(MyTouch touch) {
		Point2D currentParentRelativeCoords = touch.getCurrentParentRelativeCoords();
		// Maps from the parent of the body's container up to the world container, since touch
		// coordinates are relative to that parent.
		return ContainerUtils.containerToAncestor(body.getContainingContainer().getParent(), worldContainer.getId(),
				currentParentRelativeCoords);
	}

	private void sendMessage(String message) {
		MtContainer container = body.getContainingContainer();
		// Messages are sent only while the container belongs to a project.
		if (null != container.getProject()) {
			ActionMessage dragMessage = new ActionMessage(message, container);
			container.getProject().distributeMessage(dragMessage);
		}
	}

	@Override
	protected synchronized void handleLostTouch(MyTouch mt) {
		handleEndedTouch(mt);
	}

	@Override
	public void drawAfterChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
		// Stops once the frequency is at its maximum, and also when there is no project, since the
		// frame rate comes from it.
		if (frequency == MAX_FREQUENCY || body.getContainingContainer().getProject() == null)
			return;
		int fps = body.getContainingContainer().getProject().getFrameRate();
		// Each frame adds MAX_FREQUENCY / fps. At 60 fps the step is 5/60 ≈ 0.083, so climbing
		// from 0.5 to 5 takes 54 frames; a frame rate of 0 gives an infinite step that the clamp
		// below turns into 5.
		float d = MAX_FREQUENCY / fps;
		frequency += d;
		if (frequency >= MAX_FREQUENCY) {
			frequency = MAX_FREQUENCY;
			updateMouseAnchors();
		} else {
			updateMouseAnchors();
		}
	}

}
