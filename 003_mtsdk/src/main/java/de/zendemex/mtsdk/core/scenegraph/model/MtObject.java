package de.zendemex.mtsdk.core.scenegraph.model;

/**
 * Attachment and initialization are derived from the ancestors up to the root of the container
 * tree, so detaching or destroying an ancestor changes them for every descendant. The states
 * reported by getLifecycleState, and the steps allowed between them, are defined in
 * MtLifecycleState; there an INIT object reaches DETACH only through DESTROY.
 */
public interface MtObject {
    /**
     * Determines if this object is attached to its project, that is its ancestor containers, up the root of the container tree.
     * <p>
     * If this object is attached, i.e. deriving from the attachment of one of its ancestors, the object was attached and wasn't detached again from one of its ancestors; if this object isn't attached, it was already detached or wasn't yet attached at all.
     *
     * @return {@code true} if this object is attached to its project; {@code false} otherwise
     */
    public abstract boolean isAttached();

    /**
     * Determines if this object is initialized, i.e. deriving from the initialization of one of its ancestors. Initialization generally denotes an object's being readily prepared to being drawn, etc.
     * <p>
     * If this object is initialized, it was already initialized and wasn't destroyed again from one of its ancestors; if this object isn't initialized, it was already destroyed or wasn't yet initialized at all.
     *
     * @return {@code true} if this object is initialized and ready for use; {@code false} otherwise
     */
    public abstract boolean isInitialized();

    /**
     * Returns the lifecycle state of this object.
     *
     * @return the current lifecycle state of this object
     * @see MtContainer#attach(MtProject)
     * @see MtContainer#detach(MtProject)
     * @see MtContainer#init(de.zendemex.mtsdk.core.canvas.MtCanvas)
     * @see MtContainer#destroy(de.zendemex.mtsdk.core.execution.GLPriorityExecutionService)
     */
    public abstract MtLifecycleState getLifecycleState();
}
