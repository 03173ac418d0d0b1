package de.zendemex.mtsdk.console;

/**
 * marker for a specific user interface that access the console items
 */
public interface ConsoleUserInterface {
    /**
     * stops the user interface if it was running, e.g. to stop a the http server if the http user interface was started
     */
    void dispose();
}
