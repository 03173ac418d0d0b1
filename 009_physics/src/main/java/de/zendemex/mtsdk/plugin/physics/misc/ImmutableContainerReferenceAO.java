package de.zendemex.mtsdk.plugin.physics.misc;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;

/**
 * This class is used by the {@link WorldContainer} and makes the semantic of
 * java more array like. An array is constant in its reference
 * 
 * 
 */
public class ImmutableContainerReferenceAO extends ContainerReferenceDelegate {

	@Override
	public void setTarget( MtContainer target ) {
		checkMutation(getTarget(), target);
		super.setTarget(target);
	}

	@Override
	public void setTargetId( String targetId ) {
		checkMutation(getTargetId(), targetId);
		super.setTargetId(targetId);
	}

	/**
	 * Throws only when a target is already set, the current value is non-null, and the new value
	 * differs. The first assignment passes, and so does setting an equal value again.
	 */
	private void checkMutation( Object actualObject, Object newObject ) {
		if (getTarget() != null && actualObject != null
				&& (!actualObject.equals(newObject))) {
			throw new UnsupportedOperationException("This is an immutable container reference");
		}

	}

}
