/*
 * Base for user interfaces that serve the console tree reachable from one resolving root item.
 */
package de.zendemex.mtsdk.console;

/**
 * abstract base class for a ConsoleUserInterface
 */
public abstract class AbstractConsoleUserInterface implements ConsoleUserInterface {
    final ResolvingConsoleItem rootItem;

    public AbstractConsoleUserInterface(ResolvingConsoleItem rootItem) {
        this.rootItem = rootItem;
    }
}
