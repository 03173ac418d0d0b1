package de.zendemex.mtsdk.console;

import java.io.PrintWriter;

/**
 * interface for an executable action as a console item, e.g. a link in a web interface
 */
public interface ActionRunnerItem extends ConsoleItem {
    /**
     * run the action
     * @param output the resulting output will be written to this writer
     */
    void run(PrintWriter output);
}
