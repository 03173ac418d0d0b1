package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

/**
 * Shape definitions tell the WorldContainer how to add a physics body to the
 * world.
 *
 */
public abstract class Shape extends MtAttributeObjectBase implements MtExtension {

	/**
	 * This is the size last built into the world. It decides whether updateSize acts, and
	 * subclasses compare it with the new size.
	 */
	protected double lastWidth;
	protected double lastHeight;
	protected double lastScale;

	/**
	 * Adds the object to the Box2D world. If the dimensions of the container are illegal, an exception will be thrown.
	 * 
	 * @param body
	 *            The Body extension from which the Shape will be created.
	 * @param worldContainer
	 *            the World container in which the object will be added.
	 */
	public final void addToWorld(Body body, WorldContainer worldContainer) {
		MtContainer c = body.getContainingContainer();
		// The check comes first so an illegal size is never recorded.
		if (illegalDimension(c)) {
			throw new IllegalStateException("Illegal body Dimensions: " + c.getId());
		}
		saveDimension(c);
		addToWorldImpl(body, worldContainer);
	}

	protected abstract void addToWorldImpl(Body body, WorldContainer worldContainer);

	/**
	 * Updates the dimensions of the object. If the dimensions of the associated container are illegal, an exception will be thrown.
	 * 
	 * @param body
	 *            The associated body extension
	 * @param worldContainer
	 *            the World container of the object
	 */
	public final void updateSize(Body body, WorldContainer worldContainer) {
		MtContainer c = body.getContainingContainer();
		if (illegalDimension(c)) {
			throw new IllegalStateException("Illegal body Dimensions: " + c.getId());
		}

		org.jbox2d.dynamics.Body box2dBody = body.getBox2dBody();
		// Nothing happens before a Box2D body exists or while the size is unchanged.
		if (box2dBody != null && hasDimensionChanged(c)) {
			updateSizeImpl(c, body, box2dBody);
			// Saving comes after updateSizeImpl so the implementation can still read the old size
			// from the last* fields.
			saveDimension(c);
		}
	}

	protected abstract boolean illegalDimension(MtContainer c);

	protected abstract void updateSizeImpl(MtContainer container, Body body, org.jbox2d.dynamics.Body box2dBody);

	protected void saveDimension(MtContainer container) {
		lastWidth = container.getWidth();
		lastHeight = container.getHeight();
		lastScale = container.getScale();
	}

	/*
	 * Checks whether the container-dimensions of the associated container were changed since they were last saved.
	 */
	protected boolean hasDimensionChanged(MtContainer container) {
		// Values are compared exactly, so any change in width, height or scale counts.
		return lastWidth != container.getWidth() || lastHeight != container.getHeight() || lastScale != container.getScale();
	}

}
