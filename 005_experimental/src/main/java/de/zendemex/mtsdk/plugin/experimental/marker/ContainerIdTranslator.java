package de.zendemex.mtsdk.plugin.experimental.marker;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.core.util.MtIdTranslator;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Maps every id collected from a container tree to the id plus the current suffix. Unknown ids
 * come back unchanged.
 */
public class ContainerIdTranslator implements MtIdTranslator {

    private final HashSet<String> ids = new HashSet<String>();
    private final HashMap<String, String> idTranslations = new HashMap<String, String>();
    private String suffix;

    /**
     * Constructor.
     *
     * @param c Object which should be connected with this ID translator
     */
    public ContainerIdTranslator(MtContainer c) {
        collectIds(c);
    }

    /**
     * Copies the ids and the current table, but not the suffix.
     */
    public ContainerIdTranslator(ContainerIdTranslator t) {
        ids.addAll(t.ids);
        idTranslations.putAll(t.idTranslations);
    }

    // initialization ===================================================================

    /**
     * Collect IDs
     *
     * @param c
     */
    private void collectIds(MtContainer c) {
        MtContainerVisitor visitor = new MtContainerVisitor() {
            @Override
            public void visit(MtContainer container) {
                ids.add(container.getId());
                ContainerUtils.visitChildrenOfWith(container, this);
            }
        };
        c.acceptMtContainerVisitor(visitor);
    }

    /**
     * Adds the other translator's ids. The table is rebuilt only if a suffix is already set.
     */
    void merge(ContainerIdTranslator t) {
        ids.addAll(t.ids);
        if (suffix != null) {
            updateTranslation(suffix);
        }
    }

    /**
     * Update translation table with a new suffix
     *
     * @param suffix
     */
    public void updateTranslation(String suffix) {
        // Rebuilds the whole table: ids {"a","b"} with suffix "$2" give a→a$2 and b→b$2.
        this.suffix = suffix;
        idTranslations.clear();
        for (String key : ids) {
            idTranslations.put(key, key + suffix);
        }
    }

    /**
     * Get current suffix
     *
     * @return
     */
    public String getSuffix() {
        return this.suffix;
    }

    // ID updating and translation =======================================================

    /**
     * Replace the identifier of the container instance with a calculated replacement.
     *
     * @param container
     */
    public void updateSingleContainersId(MtContainer container) {
        String oldId = container.getId();
        String newId = getTranslatedId(oldId);
        // newId is null only for a null id; otherwise the parent is told both the old and the new
        // id.
        if (newId != null) {
            container.setId(newId);
            MtContainer p = container.getParent();
            if (p != null) {
                p.childGotCopiedByMarker(container, oldId, newId);
            }
        }
    }

    /**
     * Walk over all attached objects of the container instance and replace any occurrences of
     * any source identifier with the replacement.
     *
     * @param container
     */
    public void updateContainerIdsInAttachedObjects(MtContainer container) {
        container.translateIds(this);
    }

    /**
     * Calculate a replacement for an identifer.
     *
     * @param id The identifier to replace.
     * @return The replacement, or <code>id</code> itself as fallback.
     */
    @Override
    public String getTranslatedId(String id) {
        if (id == null)
            return null;
        String newId = idTranslations.get(id);
        return newId != null ? newId : id;
    }

    /**
     * Replace all identifiers in the object hierarchy rooted by c with replacements.
     */
    public void updateContainerIdsInMtObjectTree(MtContainer c) {
        // declare recursive visitor (will traverse entire scene-graph tree)
        MtContainerVisitor visitor = new MtContainerVisitor() {
            @Override
            public void visit(MtContainer container) {
                // A container's own id is rewritten before its children are visited, and its
                // attached objects only after its whole subtree.
                updateSingleContainersId(container);
                ContainerUtils.visitChildrenOfWith(container, this);
                updateContainerIdsInAttachedObjects(container);
            }
        };

        // visit root node
        c.acceptMtContainerVisitor(visitor);
    }
}
