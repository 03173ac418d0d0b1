/*
 * Maps each callback-extension interface to a stateless handler that unpacks an untyped argument
 * array and calls the matching method on the extension object. The map is filled once in the
 * static initializer and read through getListener, which turns a class key into the handler a
 * ListenerManager can run for each registered listener. The argument order is a contract with
 * whoever fires the event: visibility events pass a Boolean first, transform and draw events pass
 * the container then the canvas, and children events pass the parent then the child.
 */
package de.zendemex.mtsdk.core.scenegraph.base;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtCallbackExtension;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtContainerChildrenAwareObject;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtEffectiveVisibilityAwareObject;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterChildren;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterContainer;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeChildren;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeTransformedAfterContainer;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeTransformedBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeUpdated;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.utils.ListenerManager;

import java.util.HashMap;

public class MtCallbackExtensionManager {

	/**
	 * Expects args[0] to hold the new effective visibility as a Boolean; any other value type
	 * fails at the cast with a ClassCastException.
	 */
	private static final ListenerManager.ListenerHandler<MtEffectiveVisibilityAwareObject> eventEffictiveVisibilityAware = new ListenerManager.ListenerHandler<MtEffectiveVisibilityAwareObject>() {
		@Override
		public void call(MtEffectiveVisibilityAwareObject eventObj, Object... args) {
			eventObj.notifyEffectiveVisibilityChanged((Boolean) args[0]);
		};
	};

	/**
	 * The transform and draw handlers below share one layout: args[0] is the container and args[1]
	 * the canvas, as MtContainerBase passes them in fireListener(..., this, canvas).
	 */
	private static final ListenerManager.ListenerHandler<MtToBeTransformedBeforeContainer> eventToBeTransformedBeforeContainer = new ListenerManager.ListenerHandler<MtToBeTransformedBeforeContainer>() {
		@Override
		public void call(MtToBeTransformedBeforeContainer eventObj, Object... args) {
			eventObj.onBeforeTransform((MtContainer) args[0], (MtCanvas) args[1]);
		};
	};

	private static final ListenerManager.ListenerHandler<MtToBeTransformedAfterContainer> eventToBeTransformAfterContainer = new ListenerManager.ListenerHandler<MtToBeTransformedAfterContainer>() {
		@Override
		public void call(MtToBeTransformedAfterContainer eventObj, Object... args) {
			eventObj.onAfterTransform((MtContainer) args[0], (MtCanvas) args[1]);
		};
	};

	private static final ListenerManager.ListenerHandler<MtToBeDrawnBeforeContainer> eventToBeDrawnBeforeContainer = new ListenerManager.ListenerHandler<MtToBeDrawnBeforeContainer>() {
		@Override
		public void call(MtToBeDrawnBeforeContainer eventObj, Object... args) {
			eventObj.drawBeforeContainer((MtContainer) args[0], (MtCanvas) args[1]);
		};
	};

	private static final ListenerManager.ListenerHandler<MtToBeDrawnBeforeChildren> eventToBeDrawnBeforeChildren = new ListenerManager.ListenerHandler<MtToBeDrawnBeforeChildren>() {
		@Override
		public void call(MtToBeDrawnBeforeChildren eventObj, Object... args) {
			eventObj.drawBeforeChildren((MtContainer) args[0], (MtCanvas) args[1]);
		};
	};

	private static final ListenerManager.ListenerHandler<MtToBeDrawnAfterChildren> eventToBeDrawnAfterChildren = new ListenerManager.ListenerHandler<MtToBeDrawnAfterChildren>() {
		@Override
		public void call(MtToBeDrawnAfterChildren eventObj, Object... args) {
			eventObj.drawAfterChildren((MtContainer) args[0], (MtCanvas) args[1]);
		};
	};

	private static final ListenerManager.ListenerHandler<MtToBeDrawnAfterContainer> eventToBeDrawnAfterContainer = new ListenerManager.ListenerHandler<MtToBeDrawnAfterContainer>() {
		@Override
		public void call(MtToBeDrawnAfterContainer eventObj, Object... args) {
			eventObj.drawAfterContainer((MtContainer) args[0], (MtCanvas) args[1]);
		};
	};

	/**
	 * Reads no arguments, so update events may be fired with none.
	 */
	private static final ListenerManager.ListenerHandler<MtToBeUpdated> eventUpdate = new ListenerManager.ListenerHandler<MtToBeUpdated>() {
		@Override
		public void call(MtToBeUpdated eventObj, Object... args) {
			eventObj.update();
		}
	};

	/**
	 * One event type serves both adding and removing, and the handler tells them apart by the
	 * child's current parent. Example: moving a child from A to B, A fires after the child already
	 * points at B, so B != A gives onChildRemoved(A, child); B fires with parent B, giving
	 * onChildAdded(B, child).
	 */
	private static final ListenerManager.ListenerHandler<MtContainerChildrenAwareObject> eventContainerChildrenAware = new ListenerManager.ListenerHandler<MtContainerChildrenAwareObject>() {
		@Override
		public void call(MtContainerChildrenAwareObject eventObj, Object... args) {

			MtContainer parent = (MtContainer) args[0];
			MtContainer child = (MtContainer) args[1];

			if (child.getParent() == parent) {
				eventObj.onChildAdded(parent, child);
			} else {
				eventObj.onChildRemoved(parent, child);
			}
		}
	};

	/**
	 * Static and shared by all callers; keys are the exact interface classes, so HashMap lookup by
	 * equality finds nothing for a subinterface or an implementing class.
	 */
	private static final HashMap<Class<? extends MtCallbackExtension>, ListenerManager.ListenerHandler<? extends MtCallbackExtension>> listenerMap = new HashMap<Class<? extends MtCallbackExtension>, ListenerManager.ListenerHandler<? extends MtCallbackExtension>>();

	static {
		listenerMap.put(MtEffectiveVisibilityAwareObject.class, eventEffictiveVisibilityAware);
		listenerMap.put(MtToBeTransformedBeforeContainer.class, eventToBeTransformedBeforeContainer);
		listenerMap.put(MtToBeTransformedAfterContainer.class, eventToBeTransformAfterContainer);
		listenerMap.put(MtToBeDrawnBeforeContainer.class, eventToBeDrawnBeforeContainer);
		listenerMap.put(MtToBeDrawnBeforeChildren.class, eventToBeDrawnBeforeChildren);
		listenerMap.put(MtToBeDrawnAfterChildren.class, eventToBeDrawnAfterChildren);
		listenerMap.put(MtToBeDrawnAfterContainer.class, eventToBeDrawnAfterContainer);
		listenerMap.put(MtToBeUpdated.class, eventUpdate);
		listenerMap.put(MtContainerChildrenAwareObject.class, eventContainerChildrenAware);
	}

	/**
	 * The unchecked cast holds because the static block pairs every key with a handler of the same
	 * type parameter; an unregistered type returns null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends MtCallbackExtension> ListenerManager.ListenerHandler<T> getListener(Class<T> type) {
		return (ListenerManager.ListenerHandler<T>) listenerMap.get(type);
	}

}
