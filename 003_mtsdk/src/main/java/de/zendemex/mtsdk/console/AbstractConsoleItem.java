/*
 * Console item whose children live in a map keyed by each child's getId(), so finding a child by
 * id is a map get rather than MinimalConsoleItem's scan over all children, and hasChildren reads
 * the map's emptiness.
 */
package de.zendemex.mtsdk.console;

import de.zendemex.mtsdk.util.ValueOrderPreservingMap;

import java.util.Collection;
import java.util.Map;

/**
 * standard implementation for a ConsoleItem
 */
public abstract class AbstractConsoleItem extends MinimalConsoleItem {
    protected final Map<String, ConsoleItem> nameToItemMap = new ValueOrderPreservingMap<>();

    protected AbstractConsoleItem(ConsoleItem parent) {
        super(parent);
    }

    @Override
    public ConsoleItem getChild(String id) {
        return nameToItemMap.get(id);
    }

    @Override
    public Collection<ConsoleItem> getChildren() {
        return nameToItemMap.values();
    }

    public void addChild(ConsoleItem item) {
        nameToItemMap.put(item.getId(), item);
    }

    @Override
    public boolean hasChildren() {
        return !nameToItemMap.isEmpty();
    }
}
