package de.zendemex.mtsdk.core.util;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

/**
 * Interface for ID translation.
 */
public interface MtIdTranslator {

	/**
	 * Updates the ID of the container.
	 * @param container the container to process.
	 */
	void updateSingleContainersId(MtContainer container);

	/**
	 * Updates all idrefs in an ID translator all registered attached objects
	 * with a local id translation map, if this is the responsible container.
	 * The {@link MtIdTranslator} interface is recursively forwarded to
	 * sub-containers with new queries on updateContainerIdsInMtObjectTree() for
	 * containers with an ID translation map.
	 * @param container the container to process.
	 */
	void updateContainerIdsInAttachedObjects(MtContainer container);
	
	/**
	 * Translates an ID from the table 
	 * @param id
	 * @return the new ID in the XML part created by ID translation
	 */
	String getTranslatedId(String id);

	/**
	 * Updates all ids in all containers (recursively) in the given subtree of the 
	 * MediaTouch scene graph, by updating their ids and contained references
	 * to ids. The method is to be called on every node before deserialization
	 * of this node and all of its subtree.
	 */
	void updateContainerIdsInMtObjectTree(MtContainer container);

}
