package de.zendemex.mtsdk.core.util;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;

import java.util.HashMap;

/**
 * The {@code ContainerIdTranslator} main purpose is id translation and renewal.
 * <p>
 * It provides functionality to help with renewing container ids based on preparations done beforehand.
 * <p>
 * The big advantage is that you don't have to know all the old ids and their translations to pairs though
 * because this will be done automatically via a {@code HashMap} containing all original ids and their updated
 * translations.
 * 
 */
public class ContainerIdTranslator implements MtIdTranslator {

	/**
	 * Maps each original id to original id plus suffix. Entries are only added, never cleared, so
	 * translations from earlier calls stay in effect.
	 */
	private final HashMap<String, String> idTranslations = new HashMap<String, String>();

	/**
	 * This method will read all the original container IDs from the given subtree represented by parameter {@code c} and create
	 * a {@code HashMap} translation between the original container's IDs and translations of them that combine original
	 * ID and the given {@code suffix}.
	 * 
	 * @param c the container which will be visited to pre-read its containers IDs and to prepare their translations
	 * 
	 * @param suffix the suffix that will be appended to the original container's IDs to combine them to their new translations
	 */
	public void readOriginalContainerIdsAndPrepareTranslation(MtContainer c, final String suffix) {
		// the visitor is started on the given subtree root and will visit all MtContainers of the
		// given subtree
		// in each visit the container's id and its translation will be put to the internal registry of this translator
		MtContainerVisitor visitor = new MtContainerVisitor() {
			@Override
			public void visit(MtContainer container) {
				String id = container.getId();
				// Example: id "box" with suffix "_2" becomes "box_2".
				String newId = id + suffix;
				// If an id occurs twice in the subtree, the later visit overwrites the same value
				// again.
				idTranslations.put(id, newId);
				// call this visitor for all the children of this container
				ContainerUtils.visitChildrenOfWith(container, this);
			}
		};
		// start this visitor on the given subtree root and visit all MtContainers of the given subtree
		c.acceptMtContainerVisitor(visitor);
	}

	@Override
	public void updateSingleContainersId(MtContainer container) {
		String oldId = container.getId();
		String newId = getTranslatedId(oldId);
		// getTranslatedId returns null only for a null id. Ids without a translation come back
		// unchanged, so they are set back to themselves and the parent is still notified.
		if (newId != null) {
			container.setId(newId);

			MtContainer p = container.getParent();
			if (p != null) {
				p.childGotCopiedByMarker(container, oldId, newId);
			}
		}
	}

	@Override
	public void updateContainerIdsInAttachedObjects(MtContainer container) {
		container.translateIds(this);
	}

	@Override
	public String getTranslatedId(String id) {
		if (id == null) {
			return null;
		}
		String newId = idTranslations.get(id);
		// Ids outside the prepared subtrees pass through unchanged, so references to containers
		// that were not copied keep pointing at them.
		return newId != null ? newId : id;
	}

	@Override
	public void updateContainerIdsInMtObjectTree(MtContainer c) {
		// the visitor is started on the given subtree root and will visit all MtContainers of the
		// given subtree in order to update each container and its owned objects that might contain
		// IDs of other containers
		MtContainerVisitor visitor = new MtContainerVisitor() {
			@Override
			public void visit(MtContainer container) {
				// Order: own id first, then the whole child subtree, then this container's
				// attached objects. Attached objects are translated only after every container
				// below already has its new id.
				updateSingleContainersId(container);
				// call this visitor for all the children of this container
				ContainerUtils.visitChildrenOfWith(container, this);

				updateContainerIdsInAttachedObjects(container);
			}
		};
		// start this visitor on the given subtree root and visit all MtContainers of the given subtree
		c.acceptMtContainerVisitor(visitor);
	}

}
