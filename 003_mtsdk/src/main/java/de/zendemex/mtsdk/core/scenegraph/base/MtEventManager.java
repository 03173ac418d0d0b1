package de.zendemex.mtsdk.core.scenegraph.base;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Manages events (start, end/remove and invoke) for MtAttributeObject instances. Event handlers are registered per
 * interface via {@link #setEventHandler(Class, MtAttributeObjectEventHandler)}; fired events are delivered to the
 * attribute objects of the carrier.<br>
 * <br>
 * {@link MtLifecycleEvents} and {@link MtExtensionEvents} provide pre-defined handler singletons.
 */
public class MtEventManager {

    private static final Logger log = Logger.getLogger(MtEventManager.class.getName());

    /**
     * One handler per interface. Registering again for the same interface replaces the earlier
     * handler. This is a HashMap, so handlers are visited in no particular order.
     */
    private final Map<Class<?>, MtAttributeObjectEventHandler<?>> eventHandlerMap = new HashMap<>();
    /**
     * The last argument array fired per interface. Objects added or removed later receive these
     * same arguments. Interfaces that were never fired have no entry here, so later objects get no
     * start/end for them.
     */
    private final HashMap<Class<?>, Object[]> eventArgsCache = new HashMap<>();

    private final MtAttributeObjectCarrierLifecycle carrier;

    public MtEventManager(MtAttributeObjectCarrierLifecycle carrier) {
        this.carrier = carrier;
    }

    public boolean hasEventHandler(Class<?> cls){
        return eventHandlerMap.containsKey(cls);
    }

    /**
     * Sets the event handler for the specified interface. When an event is fired, the handler is called if an
     * attribute object is instanceof the <tt>associatedClass</tt>.
     *
     * @param associatedClass protocol interface which must be implemented by an attribute object in order to receive
     *                        the events fired after calling this method
     * @param eventHandler    handler object which will be called for instances of <tt>associatedClass</tt>
     */
    public <T> MtEventManager setEventHandler(Class<T> associatedClass, MtAttributeObjectEventHandler<T> eventHandler) {
        // Replaces any handler already set for this interface. Returns this so calls can be
        // chained.
        eventHandlerMap.put(associatedClass, eventHandler);
        return this;
    }

    public <T> void fireMtAttributeObjectAdded(MtAttributeObjectBase object) {
        fire(object, MtAttributeObjectCarrierEvent.START);
    }

    public <T> void fireMtAttributeObjectRemoved(MtAttributeObjectBase object) {
        fire(object, MtAttributeObjectCarrierEvent.END);
    }

    /**
     * Delivers START/END to every registered handler whose interface already has cached arguments.
     * The order across interfaces follows HashMap iteration, not registration order.
     */
    private <T> void fire(MtAttributeObjectBase object, MtAttributeObjectCarrierEvent event) {
        for (Map.Entry<Class<?>, MtAttributeObjectEventHandler<?>> entry : eventHandlerMap.entrySet()) {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) entry.getKey();
            @SuppressWarnings("unchecked")
            MtAttributeObjectEventHandler<T> eh = (MtAttributeObjectEventHandler<T>) entry.getValue();
            // No cached args means this interface was never fired, so the object is skipped for
            // it.
            if (eventArgsCache.containsKey(cls))
                fireEventHandler(eh, cls, object, event, eventArgsCache.get(cls));
        }
    }

    public <T> void fireMtAttributeObjectAdded(MtAttributeObjectBase object, Class<T> associatedClass) {
        @SuppressWarnings("unchecked")
        MtAttributeObjectEventHandler<T> eh = (MtAttributeObjectEventHandler<T>) eventHandlerMap.get(associatedClass);
        // Nothing happens unless a handler is registered and the interface has been fired at least
        // once.
        if (eh != null && eventArgsCache.containsKey(associatedClass)) {
            fireEventHandler(eh, associatedClass, object, MtAttributeObjectCarrierEvent.START,
                    eventArgsCache.get(associatedClass));
        }
    }

    public <T> void fireMtAttributeObjectRemoved(MtAttributeObjectBase object, Class<T> associatedClass) {
        @SuppressWarnings("unchecked")
        MtAttributeObjectEventHandler<T> eh = (MtAttributeObjectEventHandler<T>) eventHandlerMap.get(associatedClass);
        if (eh != null && eventArgsCache.containsKey(associatedClass)) {
            fireEventHandler(eh, associatedClass, object, MtAttributeObjectCarrierEvent.END,
                    eventArgsCache.get(associatedClass));
        }
    }

    <T> void cacheEventArgs(Class<T> cls, Object[] args) {
        // Overwrites any earlier arguments for this interface without firing anything.
        eventArgsCache.put(cls, args);
    }

    /**
     * Fires an event, optionally using the specified <tt>handler</tt> or using the handler which has been registered
     * for the <tt>associatedClass</tt> if <tt>handler</tt> is <code>null</code>.<br>
     * <br>
     * If an attribute object is instance of the <tt>associatedClass</tt>, the
     * {@link MtAttributeObjectEventHandler#invoke(Object, Object[])} , etc. method is called.
     * <p>
     * The <tt>args</tt> are cached so that they are used for attribute objects which are added or removed later on
     * via {@link #fireMtAttributeObjectAdded(MtAttributeObjectBase, Class)} and
     * {@link #fireMtAttributeObjectRemoved(MtAttributeObjectBase, Class)}.
     * </p>
     *
     * @param associatedClass protocol interface which is used to determine which attribute objects will receive the
     *                        event
     * @param handler         handler which is called (can be <code>null</code>)
     * @param event           type of event, see {@link MtAttributeObjectCarrierEvent}
     * @param args            array of arguments passed to the handler
     *
     * @see #fireMtAttributeObjectAdded(MtAttributeObjectBase, Class)
     * @see #fireMtAttributeObjectRemoved(MtAttributeObjectBase, Class)
     */
    public <T> void fireEvent(Class<T> associatedClass, MtAttributeObjectEventHandler<T> handler,
                              MtAttributeObjectCarrierEvent event, Object[] args) {
        // Arguments are cached before the handler lookup, so they are kept even when no handler is
        // found. Later add/remove events use these arguments with the registered handler, not with
        // a handler passed in here.
        eventArgsCache.put(associatedClass, args);

        if (handler == null)
            handler = (MtAttributeObjectEventHandler<T>) eventHandlerMap.get(associatedClass);

        if (handler != null) {
            // Every attribute object of the carrier must be an MtAttributeObjectBase, otherwise
            // the cast throws.
            for (MtAttributeObject object : carrier.getAttributeObjects()) {
                fireEventHandler(handler, associatedClass, (MtAttributeObjectBase) object, event, args);
            }
        } else {
            log.warning("No event handler has been registered for interface " + associatedClass.getName());
        }
    }

    private <T> void fireEventHandler(MtAttributeObjectEventHandler<T> eventHandler, Class<T> cls,
                                      MtAttributeObjectBase object, MtAttributeObjectCarrierEvent event, Object[] args) {
        // Forwarding happens before the handler runs and for every object, whether or not it
        // implements cls. Exceptions thrown while forwarding are not caught here. Lifecycle
        // interfaces go through fireLifecycleEvent, all others through fireEvent.
        if (eventHandler.forwardEvent()) {
            if (MtLifecycleEvents.MtLifecycleEvent.class.isAssignableFrom(cls))
                object.fireLifecycleEvent(cls, eventHandler, event, args);
            else
                object.fireEvent(cls, eventHandler, event, args);
        }

        // The handler itself only runs for objects that implement the interface.
        if (cls.isAssignableFrom(object.getClass())) {
            // Throwable is caught so that one failing object does not stop delivery to the
            // remaining objects.
            try {
                switch (event) {
                    case START:
                        eventHandler.start((T) object, args);
                        break;
                    case END:
                        eventHandler.end((T) object, args);
                        break;
                    case INVOKE:
                        eventHandler.invoke((T) object, args);
                        break;
                }
            } catch (Throwable t) {
                // A throwable may carry an empty stack trace, so the first frame is read only when
                // one exists.
                if (t.getStackTrace().length > 0)
                    log.severe("Event propagation of " + cls.getSimpleName() + " failed on " + object
                            + "\n with " + t + "\n at " + t.getStackTrace()[0].toString());
                else
                    log.severe("Event propagation of " + cls.getSimpleName() + " failed on " + object);
                t.printStackTrace();
            }
        }
    }

    /**
     * START is used when objects are added, END when they are removed, INVOKE only through
     * fireEvent.
     */
    public enum MtAttributeObjectCarrierEvent {
        START, END, INVOKE
    }

    /**
     * Provides methods which handle start/end/invoke events of an attribute object. Methods of the handler
     * implementation are called when a corresponding event is fired (e.g. by calling
     * {@link MtEventManager#fireEvent(Class, MtAttributeObjectEventHandler, MtAttributeObjectCarrierEvent, Object[])}).
     * <p>
     * By default the event is also forwarded to each object via its <tt>fireEvent()</tt>/<tt>fireLifecycleEvent()</tt>;
     * override {@link #forwardEvent()} and return false to prevent this.
     * </p>
     * <p>
     * 2 base implementations are provided:<br>
     * <ul>
     * <li><span style="font-style:italic;">Subclass</span> {@link MtAttributeObjectEventHandlerInvoke} if only the
     * <tt>invoke()</tt> method needs to be overridden (commonly attribute objects will override this one).</li>
     * <li><span style="font-style:italic;">Subclass</span> {@link MtAttributeObjectEventHandlerStartRemove} if methods
     * <tt>onStart()</tt>, <tt>onEnd()</tt> and <tt>onInvoke()</tt> are needed (commonly attribute objects will
     * override this one if they need create/destroy handling).</li>
     * </ul>
     * </p>
     * <p>
     * Singleton implementations are defined in {@link MtLifecycleEvents} and {@link MtExtensionEvents}.
     * </p>
     *
     * @param <TYPE> attribute object type which the handler is called with
     */
    public abstract static class MtAttributeObjectEventHandler<TYPE> {

        /**
         * Called when the <tt>invoke()</tt> event is fired.
         *
         * @param object object which is passed to the handler, must be an instance of <tt>TYPE</tt>
         * @param args   array of arguments
         */
        abstract void invoke(TYPE object, Object[] args);

        /**
         * Called when the <tt>start()</tt> event is fired.
         *
         * @param object object which is passed to the handler, must be an instance of <tt>TYPE</tt>
         * @param args   array of arguments
         */
        abstract void start(TYPE object, Object[] args);

        /**
         * Called when the <tt>end()</tt> event is fired.
         *
         * @param object object which is passed to the handler, must be an instance of <tt>TYPE</tt>
         * @param args   array of arguments
         */
        abstract void end(TYPE object, Object[] args);

        /**
         * Return false to keep the event from being forwarded to the object's
         * fireEvent/fireLifecycleEvent.
         */
        protected boolean forwardEvent() {
            return true;
        }
    }

    /**
     * start and end do nothing. invoke is final and always delegates to onInvoke.
     */
    public static abstract class MtAttributeObjectEventHandlerInvoke<TYPE> extends MtAttributeObjectEventHandler<TYPE> {

        @Override
        public final void invoke(TYPE object, Object[] args) {
            onInvoke(object, args);
        }

        @Override
        public void start(TYPE object, Object[] args) {
        }

        @Override
        public void end(TYPE object, Object[] args) {
        }

        protected abstract void onInvoke(TYPE object, Object[] args);
    }


    /**
     * invoke is final and goes to onInvoke, which does nothing by default. start and end delegate
     * to onStart and onEnd.
     */
    public static abstract class MtAttributeObjectEventHandlerStartRemove<TYPE> extends MtAttributeObjectEventHandler<TYPE> {


        public final void invoke(TYPE object, Object[] args) {
            onInvoke(object, args);
        }

        public void start(TYPE object, Object[] args) {
            onStart(object, args);
        }

        public void end(TYPE object, Object[] args) {
            onEnd(object, args);
        }

        protected void onInvoke(TYPE object, Object[] args) {
        }

        protected abstract void onStart(TYPE object, Object[] args);

        protected abstract void onEnd(TYPE object, Object[] args);
    }
}
