/*
 * Callback through which AppSelection reports the newly current App, or null when the library is
 * empty.
 */
package de.zendemex.mtide.launcher.gui;

import de.zendemex.mtide.launcher.components.App;

public interface AppListener {
  public void appChanged(App app);
}
