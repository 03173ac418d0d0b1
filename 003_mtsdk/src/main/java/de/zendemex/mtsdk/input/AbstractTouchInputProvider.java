/*
 * Base for touch input providers that keeps a listener list and sends touch add, update, remove
 * and cancel events to each registered listener in registration order. The copy-on-write list lets
 * listeners be added or removed while a fire method is iterating, even from inside a callback.
 * Such a change takes effect from the next fire call on.
 */
package de.zendemex.mtsdk.input;

import de.zendemex.mtsdk.core.input.InputProvider;
import de.zendemex.mtsdk.core.input.TouchInput;
import de.zendemex.mtsdk.core.input.TouchInputListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractTouchInputProvider implements InputProvider.TouchInputProvider {

    private List<TouchInputListener> touchListeners = new CopyOnWriteArrayList<TouchInputListener>();

    @Override
    public void addTouchListener(final TouchInputListener listener) {
        this.touchListeners.add(listener);
    }

    @Override
    public void removeTouchListener(final TouchInputListener listener) {
        this.touchListeners.remove(listener);
    }

    protected void fireAdd(final TouchInput t) {
        for (final TouchInputListener l : this.touchListeners) {
            l.addTouch(t);
        }
    }

    protected void fireUpdate(final TouchInput t) {
        for (final TouchInputListener l : this.touchListeners) {
            l.updateTouch(t);
        }
    }

    protected void fireRemove(final TouchInput t) {
        for (final TouchInputListener l : this.touchListeners) {
            l.removeTouch(t);
        }
    }

    /**
     * Cancellation passes only the session id, while the other events pass the full touch input.
     */
    protected void fireCancel(final Long sId) {
        for (final TouchInputListener l : this.touchListeners) {
            l.canceledTouch(sId);
        }
    }
}
