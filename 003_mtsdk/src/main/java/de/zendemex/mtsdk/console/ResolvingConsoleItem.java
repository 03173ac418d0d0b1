package de.zendemex.mtsdk.console;

/**
 * An interface that can search a ConsoleItem through a path
 */
public interface ResolvingConsoleItem extends ConsoleItem {
    public ConsoleItem getConsoleItemByPath(String path);
}
