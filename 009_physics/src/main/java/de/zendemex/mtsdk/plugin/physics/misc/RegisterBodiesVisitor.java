package de.zendemex.mtsdk.plugin.physics.misc;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.mtos.MarkerContainer;
import de.zendemex.mtsdk.plugin.physics.Body;
import de.zendemex.mtsdk.plugin.physics.WorldContainer;

/**
 * The class RegisterBodiesVisitor is used to register all bodies to the world.
 * If a body should be excluded from the high level instance
 * {@link PhysicPlugin} simple mark it as {@link MarkerContainer} template.
 * Bodies are handled as shape containers (polygons) to which the body attribute
 * was added. If this is not a valid case you have to implement a
 * {@link MtContainer} and the interface {@link MtPhysicalContainer} .
 * 
 * 
 */
public class RegisterBodiesVisitor implements MtContainerVisitor {
	private final WorldContainer world;

	public RegisterBodiesVisitor( final WorldContainer world ) {
		this.world = world;
	}

	@Override
	public void visit( MtContainer container ) {
		// A physical container registers itself, and its Body attribute is not read.
		if (container instanceof MtPhysicalContainer) {
			((MtPhysicalContainer) container).addToWorld(world);
		} else {
			final Body body = container.getMtUniqueGenericAttributeObject(Body.class);
			if (body != null && !isMarkerTemplate(container)) {
				body.addToWorld(world);
			}
		}
		// Children are visited even when the parent has no body or is a template, so nested bodies
		// are still registered.
		container.acceptForChildrenInAntiFocusOrder(this);
	}

	private boolean isMarkerTemplate( MtContainer child ) {
		// Only the uncloned template is skipped. Its clones still register their bodies.
		return child instanceof MarkerContainer && !((MarkerContainer) child).isClone();
	}
}
