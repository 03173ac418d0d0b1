/*
 * Base for runner items that pair a ConsoleAction with the path text after its name; the item
 * takes the action's name, and subclasses supply run.
 */
package de.zendemex.mtsdk.console;

/**
 * implementation of an ActionRunnerItem
 */
public abstract class AbstractActionRunnerItem extends MinimalConsoleItem implements ActionRunnerItem {

    final String arg;
    final ConsoleAction action;

    public AbstractActionRunnerItem(ConsoleItem parent, ConsoleAction action, String arg) {
        super(parent);
        this.action = action;
        this.arg = arg;
    }

    @Override
    public String getName() {
        return action.getName();
    }
}
