package de.zendemex.mtsdk.plugin.layout.extensions;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeTransformedBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtos.MtUniqueGenericAttributeObject;
import de.zendemex.mtsdk.plugin.layout.AutoLayout;
import de.zendemex.mtsdk.util.ArrayListWithAccessibleArray;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.logging.Logger;

/**
 * Extends and/or modifies an {@link de.zendemex.mtsdk.plugin.layout.AutoLayout}
 * to set constraints on {@link de.zendemex.mtsdk.core.scenegraph.model.MtContainer}.
 *
 * @see {@link HorizontalLayout}, {@link VerticalLayout}
 *
 */
public abstract class LayoutExtension<T extends LayoutExtension<T>> extends MtAttributeObjectBase implements MtUniqueGenericAttributeObject, MtToBeTransformedBeforeContainer, MtScriptable {

    private final static Logger log = Logger.getLogger(LayoutExtension.class.getName());

    /** Cached layout extensions of the children, per parent container and extension class */
    private static WeakHashMap<MtContainer, HashMap<Class<? extends LayoutExtension<?>>, ArrayListWithAccessibleArray<? extends LayoutExtension<?>>>> childrenLayoutExtensions = new WeakHashMap<MtContainer, HashMap<Class<? extends LayoutExtension<?>>, ArrayListWithAccessibleArray<? extends LayoutExtension<?>>>>();
    /**
     * Concrete subclass. It keys the per-parent cache, so horizontal and vertical extensions on
     * the same children keep separate lists.
     */
    private final Class<T> extensionClass;
    /**
     * Neighbours among the siblings that have the same extension class, in child order. Null at
     * either end of the list, before the first resolution and after invalidate.
     */
    private T layoutExtensionBefore;
    private T layoutExtensionAfter;

    /**
     * Drops one class's cached list under one parent, so the next lookup rebuilds it from the
     * current children. A parent with no cache entry is ignored. It is synchronized on the class
     * because the map is static and shared with getChildrenLayoutExtensions.
     */
    @SuppressWarnings("unchecked")
	private static synchronized <U extends LayoutExtension<U>> void clearExtensionsMap(MtContainer parent, Class<U> extensionClass) {

        // Get map of children layout extensions
        HashMap<Class<? extends LayoutExtension<?>>, ArrayListWithAccessibleArray<? extends LayoutExtension<?>>> extensionsMap = childrenLayoutExtensions.get(parent);
        if (extensionsMap != null) {
        	extensionsMap.remove(extensionClass);
        }
    }

    /**
     * Get layout extension of a specific type for the children of a container
     * @param parent The parent container
     * @param extensionClass The specific extension class to find
     * @return The list of children matching the extension class type
     */
    private static synchronized <U extends LayoutExtension<U>> U[] getChildrenLayoutExtensions(MtContainer parent, Class<U> extensionClass) {

        // Get map of children layout extensions
        HashMap<Class<? extends LayoutExtension<?>>, ArrayListWithAccessibleArray<? extends LayoutExtension<?>>> extensionsMap = childrenLayoutExtensions.get(parent);
        // A key that is present counts as a cache hit even when its list is empty.
        if (extensionsMap != null && extensionsMap.containsKey(extensionClass)) {
            // Get cached extensions
			return (U[]) extensionsMap.get(extensionClass).getArray();
        }

        // Nothing cached yet, create extensions map
        if (extensionsMap == null) {
            extensionsMap = new HashMap<Class<? extends LayoutExtension<?>>, ArrayListWithAccessibleArray<? extends LayoutExtension<?>>>();
            // Store children extensions map
            childrenLayoutExtensions.put(parent, extensionsMap);
        }

        // The backing array is created through reflection with the concrete extension class,
        // because a generic U[] cannot be created directly.
        @SuppressWarnings("unchecked")
		ArrayListWithAccessibleArray<U> extensions = new ArrayListWithAccessibleArray<U>((U[]) Array.newInstance(extensionClass, 0), 0);

        // Create extensions list and store in map
        extensionsMap.put(extensionClass, extensions);

        // Iterate children, collecting their layout extensions
        for (MtContainer child : parent.getChildrenArray()){
            // List order follows the parent's children array, and that order decides each
            // extension's before and after neighbour.
            U extension = child.<U>getMtUniqueGenericAttributeObject(extensionClass);
            if (extension != null) {
                // A child without an AutoLayout is left out of the list. It then has no neighbours
                // and is never anyone's neighbour.
                final AutoLayout autoLayout = AutoLayout.getAutoLayout(child);
                if (autoLayout != null){
                    // Store extension
                    extensions.add(extension);
                } else {
                    log.severe("AutoLayout must be specified when using LayoutExtensions");
                }
            }
        }

        // Return extensions array
        return extensions.getArray();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDetach(MtProject project, MtContainer container) {
        super.onDetach(project, container);

        // Removes this extension from its parent's cached list, then prunes empty entries so a
        // parent with nothing cached leaves the map. Neighbour references held by siblings are not
        // changed here.
        final HashMap<Class<? extends LayoutExtension<?>>, ArrayListWithAccessibleArray<? extends LayoutExtension<?>>> extensions = childrenLayoutExtensions.get(container.getParent());
        if (null != extensions) {
            final ArrayListWithAccessibleArray<? extends LayoutExtension<?>> ext = extensions.get(extensionClass);
            if (null != ext) {
                ext.remove(this);
                if (ext.size() == 0) {
                    extensions.remove(extensionClass);
                    if (extensions.size() == 0) {
                        childrenLayoutExtensions.remove(container.getParent());
                    }
                }
            }
        }
    }

    /**
     * Starts true so the first init resolves the neighbours. Set back to true by invalidate.
     */
    private boolean dirty = true;

    /**
     * Constructor
     * @param extensionClass
     */
    protected LayoutExtension(Class<T> extensionClass) {
        super();
        this.extensionClass = extensionClass;
    }

    /** {@inheritDoc}*/
    @Override
    protected void onInit(MtCanvas canvas) {
        super.onInit(canvas);

        // The layout is applied only when initialization did not throw.
        if (initExtension(container)){

            // Apply layout at first
            applyLayoutExtension(container, AutoLayout.getAutoLayout(container), layoutExtensionBefore, layoutExtensionAfter);
        }
    }

    /**
	 * common initialization code for {@link #onInit(MtCanvas)} and
	 * {@link #onBeforeTransform(MtContainer, MtCanvas)}
	 * 
	 * @return initialization successful?
	 */
    protected boolean initExtension(MtContainer container){
        // Get layout extension for parent container
        try {
			// The field is set before anything that can throw, so applyLayoutExtension and
			// invalidate always see the current container.
			this.container = container;
			// Expects exactly one layout extension per container. This is checked only when
			// assertions are enabled.
			assert container.getAttributeObjects(LayoutExtension.class).length == 1;

            if (dirty) {
                // Get array of children layout extensions
                T[] extensions = getChildrenLayoutExtensions(container.getParent(), extensionClass);
                // Finds this instance by identity. If it is not in the list, for instance because
                // its container lacks an AutoLayout, the neighbours stay as they were.
                for (int i=0; i<extensions.length; ++i) {
                    // Every extension looks at what comes before and after
                    if (extensions[i] == this) {
                        if (i > 0){
                            layoutExtensionBefore = extensions[i-1];
                        }
                        if (i < extensions.length-1){
                            layoutExtensionAfter = extensions[i+1];
                        }
                        break;
                    }
                }

                dirty = false;
                return true;
            }
			// Neighbours are already resolved, so they are reused and the layout is applied again.
			return true;

        } catch (Exception e) {
            // A failure is printed and reported as false. Dirty stays true, so resolution is
            // retried on the next call.
            e.printStackTrace();
        }
		return false;
    }

    /**
     * Clears the cache for this class under the parent, undoes this extension's constraints and
     * forgets its neighbours. Siblings keep their resolved neighbours unless they are invalidated
     * too.
     */
    public void invalidate() {
        clearExtensionsMap(container.getParent(),extensionClass);
        invalidateLayoutExtension(getContainer(), AutoLayout.getAutoLayout(getContainer()));

        setLayoutExtensionBefore(null);
        setLayoutExtensionAfter(null);
        setDirty(true);
    }

    public T getLayoutExtensionBefore() {
        return layoutExtensionBefore;
    }

    public void setLayoutExtensionBefore(T layoutExtensionBefore) {
        this.layoutExtensionBefore = layoutExtensionBefore;
    }

    public T getLayoutExtensionAfter() {
        return layoutExtensionAfter;
    }

    public void setLayoutExtensionAfter(T layoutExtensionAfter) {
        this.layoutExtensionAfter = layoutExtensionAfter;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Undoes what {@link #applyLayoutExtension(MtContainer, AutoLayout, LayoutExtension, LayoutExtension)} has set up.
     * Called by {@link #invalidate()}.
     * @param container
     * @param autoLayout
     */
    protected abstract void invalidateLayoutExtension(MtContainer container, AutoLayout autoLayout);

    /** {@inheritDoc}*/
    @Override
    public void onBeforeTransform(MtContainer containingContainer, MtCanvas mtCanvas) {
        // Runs on every transform. Neighbour lookup happens only while dirty, but
        // applyLayoutExtension runs every time.
        if (initExtension(containingContainer)){
            // Apply layout, which may depend on previous layout runs.
            applyLayoutExtension(container, AutoLayout.getAutoLayout(container), layoutExtensionBefore, layoutExtensionAfter);
        }
    }

    /**
     * Creates and/or updates the extended container's {@link AutoLayout}.
     * Called every transform.
     * @param container The container that this extension has been added to
     * @param before The {@link LayoutExtension} that belongs to the sibling container that comes before that container
     * @param after The {@link LayoutExtension} that belongs to the sibling container that comes after that container
     */
    protected abstract void applyLayoutExtension(MtContainer container, AutoLayout autoLayout, T before, T after);

    /**
     * Same value as getLayoutExtensionBefore. Subclasses use it to walk back over hidden siblings.
     */
    protected T getBefore() {
        return layoutExtensionBefore;
    }
    protected T getAfter() {
        return layoutExtensionAfter;
    }

}
