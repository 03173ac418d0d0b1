/*
 * Connects scene-graph objects to callback-extension listeners. On attach, each
 * MtCallbackExtension interface the runtime class implements is registered with this object's
 * container (container extensions, when a container is set) or else with the project (project
 * extensions). The classes registered are recorded so detach undoes exactly those. Each carrier
 * keeps a lazily created map from extension interface to ListenerManager, which the public
 * registerListener fills and fireListener dispatches through.
 */
package de.zendemex.mtsdk.core.scenegraph.base;

import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtCallbackExtension;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtContainerCallbackExtension;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtProjectCallbackExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.scenegraph.utils.ListenerManager;
import de.zendemex.mtsdk.mtos.util.ReflectionUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

abstract class MtAttributeObjectCarrierCallbackExtensions
		extends MtAttributeObjectCarrierLifecycle
		implements MtAttributeObjectCarrier {
	
	/**
	 * Listeners other objects registered on this carrier, keyed by extension interface; null until
	 * the first registration or handler.
	 */
	private HashMap<Class<?>, ListenerManager<?>> listenerManager;
	
	/**
	 * Extension interfaces this object registered itself for elsewhere; onDetach unregisters
	 * exactly these.
	 */
	private HashSet<Class<? extends MtCallbackExtension>> callbackExtensions;
	
	/**
	 * Inheritance only
	 */
	public MtAttributeObjectCarrierCallbackExtensions() {
	}
	
	@Override
	protected void onAttach(MtProject project) {
		super.onAttach(project);
		
		Set<Class<?>> ifaces = ReflectionUtils.getInterfaces(getClass());
		for (Class<?> iface : ifaces) {
			// Skips non-interfaces and interfaces unrelated to MtCallbackExtension.
			if (!iface.isInterface() || !MtCallbackExtension.class.isAssignableFrom(iface)) {
				continue;
			}
			@SuppressWarnings("unchecked")
			Class<MtCallbackExtension> cls = (Class<MtCallbackExtension>) iface;
			
			// Created before registerListener runs, because registerListener adds to this set
			// without creating it.
			if (callbackExtensions == null) {
				callbackExtensions = new HashSet<Class<? extends MtCallbackExtension>>();
			}
			registerListener(cls);
		}
	}
	
	@Override
	protected void onDetach(MtProject project) {
		super.onDetach(project);
		
		if (callbackExtensions != null) {
			// Iterates over an array copy, since unregisterListener removes from the set and would
			// otherwise modify it mid-iteration.
			for (Class<MtCallbackExtension> cls : callbackExtensions.toArray(new Class[callbackExtensions.size()])) {
				unregisterListener(cls);
			}
		}
	}
	
	protected <T extends MtCallbackExtension> void registerListener(Class<T> cls) {
		// Only attribute objects have a container; for any other carrier the container branch
		// below cannot apply.
		MtContainer container = (this instanceof MtAttributeObjectBase) ? ((MtAttributeObjectBase) this).container : null;
		
		if (container != null && MtContainerCallbackExtension.class.isAssignableFrom(cls)) {
			// The set's add result prevents registering the same listener twice for one interface.
			if (callbackExtensions.add(cls)) {
				((MtAttributeObjectCarrierCallbackExtensions) container).registerListener(cls, cls.cast(this));
			}
		} else if (MtProjectCallbackExtension.class.isAssignableFrom(cls)) {
			if (callbackExtensions.add(cls)) {
				((MtAttributeObjectCarrierCallbackExtensions) project).registerListener(cls, cls.cast(this));
			}
		}
	}
	
	protected <T extends MtCallbackExtension> void unregisterListener(Class<T> cls) {
		MtContainer container = (this instanceof MtAttributeObjectBase) ? ((MtAttributeObjectBase) this).container : null;
		
		if (MtContainerCallbackExtension.class.isAssignableFrom(cls)) {
			if (callbackExtensions.remove(cls)) {
				((MtAttributeObjectCarrierCallbackExtensions) container).unregisterListener(cls, cls.cast(this));
			}
		} else if (MtProjectCallbackExtension.class.isAssignableFrom(cls)) {
			if (callbackExtensions.remove(cls)) {
				((MtAttributeObjectCarrierCallbackExtensions) project).unregisterListener(cls, cls.cast(this));
			}
		}
	}
	
	protected final <T extends MtCallbackExtension> void addListenerHandler(Class<T> cls, ListenerManager.ListenerHandler<T> handler) {
		if (listenerManager == null) {
			listenerManager = new HashMap<Class<?>, ListenerManager<?>>();
		}
		// Replaces any manager already mapped to cls, so listeners registered on the previous
		// manager are no longer fired.
		listenerManager.put(cls, new ListenerManager<T>(cls, handler));
	}
		
	/**
	 * If listeners are registered on an object of this container, they can be
	 * fired using this method
	 * @param cls the callback extension class whose listeners are fired
	 * @param params arguments passed to the listeners
	 */
	@SuppressWarnings("unchecked")
	protected final <T extends MtCallbackExtension> void fireListener(Class<T> cls, Object... params) {
		if (listenerManager != null) {
			ListenerManager<T> m = (ListenerManager<T>) listenerManager.get(cls);
			// No manager for cls means nobody registered, so firing is a no-op.
			if (m != null) {
				m.run(params);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T extends MtCallbackExtension> void registerListener(Class<T> cls, T listener) {
		if (listenerManager == null) {
			listenerManager = new HashMap<Class<?>, ListenerManager<?>>();
		}
		ListenerManager<T> m = (ListenerManager<T>) listenerManager.get(cls);

		if (m == null) {
			ListenerManager.ListenerHandler<T> h = MtCallbackExtensionManager.getListener(cls);
			// If MtCallbackExtensionManager supplies no handler for cls, the listener is dropped
			// without error.
			if (h != null) {
				m = new ListenerManager<T>(cls, h);
				listenerManager.put(cls, m);
			}
		}
		if (m != null) {
			m.register(listener);
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T extends MtCallbackExtension> void unregisterListener(Class<T> cls, T listener) {
		// Unregistering from a carrier that never received a registration does nothing.
		if (listenerManager != null) {
			ListenerManager<T> m = (ListenerManager<T>) listenerManager.get(cls);
			if (m != null) {
				m.unregister(listener);
			}
		}
	}
	
}
