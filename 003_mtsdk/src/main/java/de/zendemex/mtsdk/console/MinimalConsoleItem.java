/*
 * Default ConsoleItem behaviour built from a few overridable methods: with no children (null) and
 * an empty action list, lookups return null, and id and description fall back to the name, so a
 * subclass needs only getName.
 */
package de.zendemex.mtsdk.console;

import java.util.Collection;
import java.util.Collections;

/**
 * minimal implementation for a ConsoleItem offering at least the parent of the console item. Other properties are optional
 */
public abstract class MinimalConsoleItem implements ConsoleItem {
    protected final ConsoleItem parent;

    public MinimalConsoleItem(ConsoleItem parent) {
        this.parent = parent;
    }

    @Override
    public ConsoleItem getParent() {
        return parent;
    }

    @Override
    public boolean hasChildren() {
        Collection<? extends ConsoleItem> children = getChildren();
        return (children != null) && !children.isEmpty();
    }

    /**
     * Linear scan comparing each child's getId() with id; a null children collection gives null.
     */
    @Override
    public ConsoleItem getChild(String id) {
        Collection<? extends ConsoleItem> children = getChildren();
        if (children == null) {
            return null;
        }

        for (ConsoleItem c : children) {
            if (id.equals(c.getId())) {
                return c;
            }
        }

        return null;
    }

    @Override
    public Collection<? extends ConsoleItem> getChildren() {
        return null;
    }

    /**
     * Scans getActions() by name; relies on getActions never returning null, which the empty-list
     * default keeps.
     */
    @Override
    public ConsoleAction getAction(String name) {
        Collection<? extends ConsoleAction> actions = getActions();

        for (ConsoleAction a : actions) {
            if (name.equals(a.getName())) {
                return a;
            }
        }

        return null;
    }

    @Override
    public Collection<? extends ConsoleAction> getActions() {
        return Collections.emptyList();
    }

    @Override
    public String getDescription() {
        return getName();
    }

    /**
     * Returns this when the runtime class is clazz or a subtype, e.g. ConsoleItem.class gives this
     * and an unrelated class gives null.
     */
    @Override
    public <T extends ConsoleItem> T getSpecialicedItem(Class<T> clazz) {
        return clazz.isAssignableFrom(getClass()) ? (T) this : null;
    }

    @Override
    public String getId() {
        return getName();
    }

    @Override
    public boolean isHidden() {
        return false; // to be overwritten if item is hidden
    }

}
