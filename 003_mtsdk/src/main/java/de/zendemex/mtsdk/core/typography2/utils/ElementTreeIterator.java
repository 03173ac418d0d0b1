/*
 * A pre-order, depth-first walk over an Element tree, bounded by a root and offered both as an
 * iterator object and as static step functions. next moves to the first child, else to the next
 * sibling, else climbs parents until one has a next sibling, stopping at root. The callback gets
 * end for each node left and start for each node entered. previous walks the same tree with
 * children taken last to first and the two callbacks swapped.
 */
package de.zendemex.mtsdk.core.typography2.utils;

/**
 * A tree element iterator that returns a depth first ordered stream of elements.
 *
 * @param <T> The type of element this iterator is built for.
 */
public class ElementTreeIterator<T extends Element<T>> implements ElementIterator<T> {

    private final T root;
    private T current;

    public ElementTreeIterator(T root) {
        this.root = root;
        this.current = root;
    }

    @Override
    public T current() {
        return current;
    }

    @Override
    public void reset() {
        current = root;
    }

    @Override
    public void reset(T current) {
        this.current = current;
    }

    @Override
    public T next() {
        current = next(current, root, null);
        return current;
    }

    /**
     * Mirror of next: it goes to the last child first, else to the previous sibling, else climbs.
     * callback.start marks leaving a node and callback.end marks entering one.
     */
    public static <T extends Element<T>> T previous(T current, T root, ElementCallback<T> callback) {
        if (current.getLastChild() != null) {
            current = current.getLastChild();
        } else if (current.getPreviousSibling() == null) {
            while (current != null) {
                if (callback != null) callback.start(current);
                if (current == root) {
                    current = null;
                    break;
                }
                if (current.getPreviousSibling() != null) {
                    current = current.getPreviousSibling();
                    break;
                }
                current = current.getParent();
            }
        } else {
            if (callback != null) callback.start(current);
            current = current.getPreviousSibling();
        }
        if (callback != null && current != null) callback.end(current);
        return current;
    }

    /**
     * Example: root R has children A (with child A1) and B. From R the walk goes to A, then A1. A1
     * has no sibling, so end(A1) runs, it climbs to A, end(A) runs, and B is returned with
     * start(B). From B, end(B) and end(R) run, and null is returned because R is the root.
     */
    public static <T extends Element<T>> T next(T current, T root, ElementCallback<T> callback) {
        if (current.getFirstChild() != null) {
            current = current.getFirstChild();
        } else if (current.getNextSibling() == null || current == root) {
            while (current != null) {
                if (callback != null) callback.end(current);
                if (current == root) {
                    current = null;
                    break;
                }
                if (current.getNextSibling() != null) {
                    current = current.getNextSibling();
                    break;
                }
                // Climbing past a node with no parent yields null, which ends a walk whose root is
                // null.
                current = current.getParent();
            }
        } else {
            if (callback != null) callback.end(current);
            current = current.getNextSibling();
        }
        if (callback != null && current != null) callback.start(current);
        return current;
    }

    @Override
    public void run(ElementCallback<T> callback) {
        // The walk starts at root without a start call for root, so callbacks see end(root) last
        // but no matching start(root).
        T current = root;
        while (current != null) {
            current = next(current, root, callback);
        }
    }


}
