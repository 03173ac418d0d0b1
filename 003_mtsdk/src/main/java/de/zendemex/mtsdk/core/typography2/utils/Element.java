/*
 * A node of a tree linked in both directions: each node keeps its parent, first and last child,
 * and previous and next sibling. addChild, addSibling and replaceBy update the links on both ends.
 * T is the node's own subclass, so the methods return typed nodes; the unchecked (T) this casts
 * hold only when a subclass passes itself as T. The setters are package-private, so outside code
 * changes the structure only through the three public mutators.
 */
package de.zendemex.mtsdk.core.typography2.utils;

/**
 * This element can be used as a base for other classes that represent dom
 * elements.
 *
 * @param <T> the same class so that one can use the typed replaceBy etc
 *            functions.
 */
public class Element<T extends Element<T>> {

    private T parent;
    private T firstChild;
    private T lastChild;
    private T prevSibling;
    private T nextSibling;

    public T getParent() {
        return parent;
    }

    void setParent(T parent) {
        this.parent = parent;
    }

    public T getFirstChild() {
        return firstChild;
    }

    public T getLastChild() {
        return lastChild;
    }

    public T getPreviousSibling() {
        return prevSibling;
    }

    public T getNextSibling() {
        return nextSibling;
    }

    void setFirstChild(T firstChild) {
        this.firstChild = firstChild;
    }

    void setLastChild(T lastChild) {
        this.lastChild = lastChild;
    }

    void setPreviousSibling(T prevSibling) {
        this.prevSibling = prevSibling;
    }

    void setNextSibling(T nextSibling) {
        this.nextSibling = nextSibling;
    }

    /**
     * Appends e after the current last child; a childless node gets e as both its first and last
     * child. The old links of e are not cleared, so e should be detached before it is added.
     */
    public <U extends T> U addChild(U e) {
        if (firstChild == null) {
            firstChild = e;
            lastChild = e;
        } else {
            lastChild.setNextSibling(e);
            e.setPreviousSibling(lastChild);
            lastChild = e;
        }
        e.setParent((T) this);
        return e;
    }

    /**
     * Inserts e directly after this node and links it to the old next sibling, if there is one.
     * When this node was its parent's last child, e becomes the last child, and e takes this
     * node's parent.
     */
    public <U extends T> U addSibling(U e) {
        if (nextSibling != null) {
            nextSibling.setPreviousSibling(e);
            e.setNextSibling(nextSibling);
        }
        e.setPreviousSibling((T) this);
        nextSibling = e;
        e.setParent(parent);
        // check if this node is last child of parent so parent needs to be adjusted too
        if (parent != null && parent.getLastChild() == this) parent.setLastChild(e);
        return e;
    }

    /**
     * Puts e into this node's place under its parent and among its siblings, then detaches this
     * node. Children are not moved: e keeps its own children and this node keeps its children.
     * With no parent and no siblings, e only gets a null parent.
     */
    public <U extends T> U replaceBy(U e) {
        if (prevSibling != null) {
            prevSibling.setNextSibling(e);
            e.setPreviousSibling(prevSibling);
        } else if (parent != null) {
            parent.setFirstChild(e);
        }
        if (nextSibling != null) {
            nextSibling.setPreviousSibling(e);
            e.setNextSibling(nextSibling);
        } else if (parent != null) {
            parent.setLastChild(e);
        }
        e.setParent(parent);
        prevSibling = null;
        nextSibling = null;
        parent = null;
        prevSibling = null;
        nextSibling = null;
        return e;
    }
}
