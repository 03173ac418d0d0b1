package de.zendemex.mtsdk.console;

import java.io.PrintWriter;

/**
 * a simple ConsoleAction where the name and the description are encapsulated in the ConsoleAction.
 * In opposite to other ConsoleActions, the ConsoleAction mut be run without a parameter.
 */
public abstract class SimpleAction implements ConsoleAction, HttpConsoleUserInterface.HttpInteraction {

    protected abstract void run(PrintWriter output);

    @Override
    public void printHttp(SimpleXMLGenerator.Element element, StringBuffer path) {
        element.element("a").attribute("title", getDescription()).attribute("href", path + getName()).text(getName()).parent();
    }

    @Override
    public String getDescription() {
        return getName();
    }

    @Override
    public ConsoleItem createActionRunnerItem(ConsoleItem parent, String path) {
        if (path != null && !path.isEmpty()) {
            return null;
        }

        return new AbstractActionRunnerItem(parent, this, path) {
            @Override
            public void run(PrintWriter output) {
                SimpleAction.this.run(output);
            }
        };
    }
}
