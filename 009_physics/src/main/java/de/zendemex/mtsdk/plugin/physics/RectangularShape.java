/*
 * Builds a single box fixture matching the body's container and keeps it matched on resize.
 * Shape.updateSize calls updateSizeImpl before saving the new dimensions, so lastWidth, lastHeight
 * and lastScale still hold the old size there. The box is rewritten in place, and the body is
 * shifted so the container's anchor point stays fixed in the world.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Fixture;

/**
 * The rectangular shape uses no parameters and makes a rectangle with the dimensions of the associated body.
 */
public class RectangularShape extends Shape {
	/*
	 * This method performs the concrete method for adding the dimensions.
	 */
	@Override
	protected void addToWorldImpl(Body body, WorldContainer worldContainer) {
		MtContainer container = body.getContainingContainer();
		PolygonShape shape = new PolygonShape();
		setBoxShapeFromContainer(shape, container, body.getMargin(), worldContainer.getWorldScale());

		worldContainer.addBodyWithShapes(body, shape);
		saveDimension(container);
		body.handleChangedBodySize();
	}

	private boolean setBoxShapeFromContainer(PolygonShape shape, MtContainer c, double bodyMargin, float worldScale) {
		// Half extents are worldScale × containerScale × (size / 2 + margin), and the box is
		// centred on those same values, so it spans from the body origin to twice them. For
		// example, width 100, scale 1, margin 0 and worldScale 0.01 give half width 0.5 and an x
		// range of 0 to 1.
		double scale = worldScale * c.getScale();

		final Vec2 m_centroid = shape.m_centroid;

		// Sizes below 1 are raised to 1 so the box never collapses.
		double width = Math.max(c.getWidth(), 1), height = Math.max(c.getHeight(), 1);
		m_centroid.x = (float) (scale * (width / 2 + bodyMargin));
		m_centroid.y = (float) (scale * (height / 2 + bodyMargin));

		shape.setAsBox(m_centroid.x, m_centroid.y, m_centroid, 0);

		return true;
	}

	/*
	 * This method performs the concrete method for updating the shape.
	 */
	@Override
	protected void updateSizeImpl(MtContainer container, Body body, org.jbox2d.dynamics.Body box2dBody) {
		Fixture fix = box2dBody.getFixtureList();
		if (fix == null || !(fix.m_shape instanceof PolygonShape))
			return;

		PolygonShape shape = (PolygonShape) fix.m_shape;
		setBoxShapeFromContainer(shape, container, body.getMargin(), body.getWorldContainer().getWorldScale());

		// correct position according to anchor (shifts rotation center otherwise):
		double aX = container.getAnchorX();
		double aY = container.getAnchorY();
		float worldScale = body.getWorldContainer().getWorldScale();
		double scale = container.getScale();

		// Example: width 100 growing to 200 at scale 1, anchorX 0.5 and worldScale 0.01 gives (100
		// - 200) × 0.5 × 0.01 = -0.5, which cancels the anchor's move from 0.5 to 1.0 in body
		// coordinates.
		Vec2 tra = new Vec2((float) ((lastWidth * lastScale - container.getWidth() * scale) * aX * worldScale),
				(float) ((lastHeight * lastScale - container.getHeight() * scale) * aY * worldScale));

		box2dBody.m_xf.p.addLocal(tra);

		// The position was written directly into the transform, so the fixture's proxy is rebuilt
		// to match.
		body.getWorldContainer().getContainerWorld().recreateProxy(fix);
		body.handleChangedBodySize();
	}

	@Override
	protected boolean illegalDimension(MtContainer c) {
		// NaN also fails the > tests, so it counts as illegal.
		return !(c.getWidth() > 0 && c.getHeight() > 0 && c.getScale() > 0);
	}

	@Override
	public String getXsdFileName() {
		return "physics";
	}
}
