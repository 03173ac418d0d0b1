package de.zendemex.mtsdk.plugin.physics.misc;

import de.zendemex.mtsdk.plugin.physics.WorldContainer;

/**
 * A MtContainer which is a body but derives the directly from it. A physical
 * container should be used if the base class is a PDrawableContainer for
 * example or any other container which is not a Body.
 * 
 * 
 */
public interface MtPhysicalContainer {

	/**
	 * Adds this container to the given world.
	 * 
	 * @param world
	 */
	public void addToWorld( WorldContainer world );

}
