package de.zendemex.mtsdk.core.scenegraph.base;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.core.scenegraph.model.MtLifecycleState;

/**
 * This class extends the {@link MtAttributeObjectCarrierBase} by adding another
 * {@link MtEventManager}. The new {@link MtEventManager} is used to handle
 * lifecycle events, i.e. object attachment, initialisation, destruction and
 * detachment. This functionality is not accessible by instances of subclasses
 * outside of this package.
 */
abstract class MtAttributeObjectCarrierLifecycle extends MtAttributeObjectCarrierBase implements MtAttributeObjectCarrier {

	/**
	 * The {@link MtEventManager} used to handle generic events.
	 */
	final MtEventManager eventManagerGeneric = new MtEventManager(this);
	/**
	 * The {@link MtEventManager} used to handle lifecycle events.
	 */
	final MtEventManager eventManagerLifecycle = new MtEventManager(this);

	/**
	 * Constructs a new instance.
	 */
	public MtAttributeObjectCarrierLifecycle() {
		// These two handlers are what processLifecycle drives through eventManagerLifecycle:
		// attach/detach first, then init/destroy.
		eventManagerLifecycle.setEventHandler(MtLifecycleEvents.MtLifecycleAttachDetach.class, MtLifecycleEvents.eventLifecycleAttachDetach);
		eventManagerLifecycle.setEventHandler(MtLifecycleEvents.MtLifecycleInitDestroy.class, MtLifecycleEvents.eventLifecycleInitDestroy);
	}

	@Override
	void onAddAttributeObject(MtAttributeObjectBase attributeObject) {
		super.onAddAttributeObject(attributeObject);
		// The new object is brought up to this carrier's current state before the generic added
		// event fires, so listeners see it already in that state.
		processLifecycle(attributeObject, getLifecycleState(), eventManagerLifecycle);
		eventManagerGeneric.fireMtAttributeObjectAdded(attributeObject);
	}

	@Override
	void onRemoveAttributeObject(MtAttributeObjectBase attributeObject) {
		super.onRemoveAttributeObject(attributeObject);
		// The generic removed event fires before teardown, so listeners still see the object in
		// its old state; it is then taken down to NONE.
		eventManagerGeneric.fireMtAttributeObjectRemoved(attributeObject);
		processLifecycle(attributeObject, MtLifecycleState.NONE, eventManagerLifecycle);
	}

	/**
	 * This method is static and invokes the lifecycle event handlers to quickly
	 * bring an {@link MtAttributeObjectBase} to the requested lifecycle
	 * state{@link MtLifecycleState}.
	 * @param attributeObject The {@link MtAttributeObjectBase} to process.
	 * @param lifecycleState The {@link MtLifecycleState} to reach at the end of
	 *            the execution.
	 * @param eventManager The {@link MtEventManager} to use.
	 */
	public static void processLifecycle(MtAttributeObjectBase attributeObject, MtLifecycleState lifecycleState, MtEventManager eventManager) {

		// States are compared by level, not by identity. A matching level means there is nothing
		// to do.
		if (attributeObject.getLifecycleState().level == lifecycleState.level) {
			return;
		}

		if (attributeObject.getLifecycleState().level < lifecycleState.level) {

			// Going up: each case fires one handler, which changes the object's state. The level
			// is checked again after each step, and a fall-through continues to the next step. For
			// example, from NONE to ATTACH only attach/detach fires.
			switch (attributeObject.getLifecycleState()) {
			case NONE:
			case DETACH:
				eventManager.fireMtAttributeObjectAdded(attributeObject, MtLifecycleEvents.MtLifecycleAttachDetach.class);
				if (attributeObject.getLifecycleState().level == lifecycleState.level) {
					return;
				}

				//$FALL-THROUGH$
			case DESTROY:
			case ATTACH:
				eventManager.fireMtAttributeObjectAdded(attributeObject, MtLifecycleEvents.MtLifecycleInitDestroy.class);
				if (attributeObject.getLifecycleState().level == lifecycleState.level) {
					return;
				}
				break;
			// Any other current state is left unchanged.
			default:
				return;

			}

		} else {

			// Going down mirrors the way up: init/destroy fires first, then attach/detach. The
			// level is checked after each step.
			switch (attributeObject.getLifecycleState()) {
			case INIT:
				eventManager.fireMtAttributeObjectRemoved(attributeObject, MtLifecycleEvents.MtLifecycleInitDestroy.class);
				if (attributeObject.getLifecycleState().level == lifecycleState.level) {
					return;
				}

				//$FALL-THROUGH$
			case DESTROY:
			case ATTACH:
				eventManager.fireMtAttributeObjectRemoved(attributeObject, MtLifecycleEvents.MtLifecycleAttachDetach.class);
				if (attributeObject.getLifecycleState().level == lifecycleState.level) {
					return;
				}
				break;
			default:
				return;

			}

		}

	}

	/**
	 * Generic add event handler method.
	 * 
	 * @param cls
	 *            The {@link Class} to be associated with your
	 *            {@link MtEventManager.MtAttributeObjectEventHandler}.
	 * @param eventHandler
	 *            The {@link MtEventManager.MtAttributeObjectEventHandler} to
	 *            handle object events.
	 * @return This instance.
	 */
	protected final <T> MtAttributeObjectCarrierLifecycle addEventHandler(Class<T> cls, MtEventManager.MtAttributeObjectEventHandler<T> eventHandler) {
		// Registering a second handler for the same class throws instead of replacing the first
		// one.
		if (eventManagerGeneric.hasEventHandler(cls))
			throw new IllegalArgumentException("You cannot overwrite an existing event handler.");
		eventManagerGeneric.setEventHandler(cls, eventHandler);
		return this;
	}

	/**
	 * Generic fire event method.
	 * 
	 * @param cls
	 *            The {@link Class} to be associated with your event.
	 * @param parameters
	 *            As many parameters as you wish, whatever they are.
	 */
	protected final <T> void fireEvent(Class<T> cls, Object... parameters) {
		// The default overloads pass no extra handler and use INVOKE.
		fireEvent(cls, null, MtEventManager.MtAttributeObjectCarrierEvent.INVOKE, parameters);
	}

	protected final <T> void fireEvent(Class<T> cls, MtEventManager.MtAttributeObjectEventHandler<T> eventHandler, Object... parameters) {
		fireEvent(cls, eventHandler, MtEventManager.MtAttributeObjectCarrierEvent.INVOKE, parameters);
	}

	protected final <T> void fireEvent(Class<T> cls, MtEventManager.MtAttributeObjectEventHandler<T> eventHandler, MtEventManager.MtAttributeObjectCarrierEvent attributeObjectCarrierEvent,
			Object... parameters) {
		eventManagerGeneric.fireEvent(cls, eventHandler, attributeObjectCarrierEvent, parameters);
	}

	/**
	 * Fires a lifecycle event.
	 * 
	 * @param cls
	 *            The {@link Class} to be associated with your event.
	 * @param parameters
	 *            As many parameters as you wish, whatever they are.
	 */
	final <T> void fireLifecycleEvent(Class<T> cls, Object... parameters) {
		fireLifecycleEvent(cls, MtEventManager.MtAttributeObjectCarrierEvent.INVOKE, parameters);
	}

	/**
	 * Fires a lifecycle event.
	 * 
	 * @param cls
	 *            The {@link Class} to be associated with your event.
	 * @param attributeObjectCarrierEvent
	 *            A {@link MtEventManager.MtAttributeObjectCarrierEvent}.
	 * @param parameters
	 *            As many parameters as you wish, whatever they are.
	 */
	final <T> void fireLifecycleEvent(Class<T> cls, MtEventManager.MtAttributeObjectCarrierEvent attributeObjectCarrierEvent, Object... parameters) {
		fireLifecycleEvent(cls, null, attributeObjectCarrierEvent, parameters);
	}

	/**
	 * Fires a lifecycle event.
	 * 
	 * @param cls
	 *            The {@link Class} to be associated with your event.
	 * @param methodStart
	 *            An additional
	 *            {@link MtEventManager.MtAttributeObjectEventHandler} passed
	 *            on to the lifecycle {@link MtEventManager}; may be null.
	 * @param attributeObjectCarrierEvent
	 *            A {@link MtEventManager.MtAttributeObjectCarrierEvent}.
	 * @param parameters
	 *            As many parameters as you wish, whatever they are.
	 */
	final <T> void fireLifecycleEvent(Class<T> cls, MtEventManager.MtAttributeObjectEventHandler<T> methodStart, MtEventManager.MtAttributeObjectCarrierEvent attributeObjectCarrierEvent,
			Object... parameters) {
		// Lifecycle events go only to eventManagerLifecycle and never reach handlers registered
		// through addEventHandler.
		eventManagerLifecycle.fireEvent(cls, methodStart, attributeObjectCarrierEvent, parameters);
	}

}
