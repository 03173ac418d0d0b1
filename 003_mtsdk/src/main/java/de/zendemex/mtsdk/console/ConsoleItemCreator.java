package de.zendemex.mtsdk.console;

/**
 * Interface to be implented so that the CosnoleItem can be created in the scope of the ConsoleController
 */
public interface ConsoleItemCreator<ITEM extends ConsoleItem> {
    /**
     * creates the specified console item that can be access through the console user interfaces
     * @param parent the parent of the console item to create
     * @return the console item
     */
    public ITEM create(ConsoleItem parent);

}
