package de.zendemex.mtsdk.console;

/**
 * Performable operation on a ConsoleItem
 */
public interface ConsoleAction {
    /**
     * @return The name of the action
     */
    String getName();

    /**
     * @return a description that should be displayed depending on the user interface
     */
    String getDescription();

    /**
     * creates an ActionRunnerItem below "parent" that can be run at the specified path. This ActionRunnerItem should run the ConsoleAction or return null if this is not possible.
     * @param parent the console item that the runner item is connected to
     * @param path an optional path below the runner item, or null if there is no path.
     * @return the ActionRunnerItem or null if the ConsoleAction cannot be run or the associated path is not supported.
     */
    ConsoleItem createActionRunnerItem(ConsoleItem parent, String path);
}
