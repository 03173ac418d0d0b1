/*
 * Holds listeners of one project and delivers events to them by handing each event, as a container
 * visitor, to that project, whose visit call loops over the listeners. The fire method sets an
 * event's listener iterator before the project visits it, and the two factories supply a set that
 * allows one listener at a time or a list of any number.
 */
package de.zendemex.mtsdk.mtos.util;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitorAsync;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

import java.util.Collections;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

public abstract class MtObjectListenerSet<LISTENER extends MtObjectListener> {

    /**
     * Subclasses implement fireTo; before and after wrap each delivery, after running even when a
     * listener throws, which stops delivery to the remaining listeners.
     */
    public abstract class MtObjectEvent implements MtContainerVisitorAsync {

        private ListIterator<LISTENER> listenerIterator;

        protected void before() {
        }

        protected abstract void fireTo(LISTENER listener);

        protected void after() {
        }

        @Override
        public void visit(MtContainer container) {
            before();
            try {
                // This loop uses the iterator up, so it has to be set anew before each visit.
                while (listenerIterator.hasNext()) {
                    fireTo(listenerIterator.next());
                }
            } finally {
                after();
            }
        }
    }

    public void fireEventAsAsyncContainerVisitor(MtObjectListenerSet<LISTENER>.MtObjectEvent event, boolean visitEvenIfNoOneIsListening) {
        //check if we have listeners.
        final ListIterator<LISTENER> listenerIterator = getCurrentListeners();
        // A null or empty iterator means no listener at all and gives no project to visit
        // with, so this returns even when visitEvenIfNoOneIsListening is true.
        if (listenerIterator == null || !listenerIterator.hasNext()) {
            return;
        }
        //determine the project to use.
        event.listenerIterator = listenerIterator;

        // The project comes from the first listener, and previous() steps back so that this
        // listener also gets the event.
        final MtProject p = listenerIterator.next().getProject();
        listenerIterator.previous();

        if (p == null) {
            Logger.getLogger(MtObjectListenerSet.class.getCanonicalName()).severe("project is null!");
        } else {
            //let the project fire the event via its visitor
            p.acceptMtContainerVisitor(event);
        }
    }

    protected abstract ListIterator<LISTENER> getCurrentListeners();

    public abstract void addListener(LISTENER listener);

    public abstract void removeListener(LISTENER listener);

    public static <LISTENER extends MtObjectListener> MtObjectListenerSet<LISTENER> getSingletonListenerSet() {
        return new MtObjectListenerSet<LISTENER>() {

            final AtomicReference<LISTENER> listener = new AtomicReference<LISTENER>();

            @Override
            public void addListener(LISTENER listener) {
                // Any second add fails, even of the same listener; removal goes through
                // compareAndSet and must name the current one.
                if (!this.listener.compareAndSet(null, listener)) {
                    throw new IllegalStateException("only one listener is allowed in a SingletonListenerSet!");
                }
            }

            @Override
            public void removeListener(LISTENER listener) {
                if (!this.listener.compareAndSet(listener, null)) {
                    throw new IllegalArgumentException("only current listeners can be removed!");
                }
            }

            @Override
            protected ListIterator<LISTENER> getCurrentListeners() {
                final LISTENER listener = this.listener.get();
                // Null when empty, which the fire method treats like no listener.
                return listener != null ? Collections.singletonList(listener).listIterator() : null;
            }
        };
    }

    public static <LISTENER extends MtObjectListener> MtObjectListenerSet<LISTENER> getListenerSet() {
        return new MtObjectListenerSet<LISTENER>() {
            // Its iterator works on a snapshot, so adds or removes during a delivery affect only
            // later events, and it supports the previous() call the fire method needs.
            final CopyOnWriteArrayList<LISTENER> listeners = new CopyOnWriteArrayList<LISTENER>();

            // Taken from the first listener added and kept afterwards, even when all listeners are
            // removed; the asserts hold only with assertions enabled.
            volatile MtProject project;

            @Override
            public void addListener(LISTENER listener) {
                assert !listeners.contains(listener) : "you must not duplicate listeners.";

                if (project != null) {
                    assert listener.getProject() == project : "you must not add listeners from different projects!";
                } else {
                    project = listener.getProject();
                }
                listeners.add(listener);
            }

            @Override
            public void removeListener(LISTENER listener) {
                if (!listeners.remove(listener)) {
                    throw new IllegalArgumentException("only current listeners can be removed!");
                }
            }

            @Override
            protected ListIterator<LISTENER> getCurrentListeners() {
                return listeners.listIterator();
            }
        };
    }
}
