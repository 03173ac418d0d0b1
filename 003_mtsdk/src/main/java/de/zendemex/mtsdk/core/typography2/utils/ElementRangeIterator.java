/*
 * Walks depth first from start up to, but not including, end. It calls ElementTreeIterator.next
 * with a null root, so the walk can climb above the subtree of start. Reaching end sets current to
 * null; if end is never met, the walk runs until the tree is used up.
 */
package de.zendemex.mtsdk.core.typography2.utils;

public class ElementRangeIterator<T extends Element<T>> implements ElementIterator<T> {

    private final T start;
    private final T end;
    private T current;

    public ElementRangeIterator(T start, T end) {
        this.start = start;
        this.end = end;
        this.current = start;
    }

    @Override
    public T current() {
        return current;
    }

    @Override
    public void reset() {
        current = start;
    }

    @Override
    public void reset(T current) {
        this.current = current;
    }

    @Override
    public T next() {
        current = ElementTreeIterator.next(current, null, null);
        if (current == end) current = null;
        return current;
    }

    @Override
    public void run(ElementCallback<T> callback) {
        T current = start;
        while (current != null) {
            // next calls callback.start on the node it moves to before this check, so end itself
            // still gets a start call. start gets only its end call.
            current = ElementTreeIterator.next(current, null, callback);
            if (current == end) current = null;
        }
    }

}
