package de.zendemex.mtsdk.console;

import java.util.Collection;

/**
 * generic interface to display and operate on an console item. This interface offers actions and description of the ConsoleItem
 */
public interface ConsoleItem {

    /**
     * @return The name of the Console Item
     */
    public String getName();

    /**
     * usually same as name
     * @return A unique id of the console item below its parent.
     */
    public String getId();

    /**
     * @return the parent of the current Console Item, or null if the item is a root item.
     */
    public ConsoleItem getParent();

    /**
     * @param name the name of the child to find
     *
     * @return the child below the ConsoleItem with the specified name, or null if no item was found
     */
    public ConsoleItem getChild(String name);

    /**
     * @return the children of the console item. Note that this could be a new Implementation that is not linked to original collection
     */
    public Collection<? extends ConsoleItem> getChildren();

    /**
     * @return true if the console item has children
     */
    public boolean hasChildren();

    /**
     * @return the description of the current console item, e.g. to be displayed in a web interface
     */
    public String getDescription();

    /**
     * returns the Action associated with the specified name
     * @param actionName the name of the action
     * @return the Action or null, if no action was found
     */
    public ConsoleAction getAction(String actionName);

    /**
     * @return a coolection of actions associated with the current console item
     */
    public Collection<? extends ConsoleAction> getActions();

    /**
     * determines if the specified item is a specialized version of the current item
     * @param itemClass the class of the item of it is a specialized version of the current item
     * @param <T> the class type of the specialized item
     * @return the item if it is a specialized version of the current item, or null, if nt
     */
    public <T extends ConsoleItem> T getSpecialicedItem(Class<T> itemClass);

    public boolean isHidden();
}
