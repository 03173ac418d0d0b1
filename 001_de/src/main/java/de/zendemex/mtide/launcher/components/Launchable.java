/*
 * Starts an app as a Process given a LogSink; App.launch delegates here.
 */
package de.zendemex.mtide.launcher.components;

import de.zendemex.mtide.launcher.LogSink;
import de.zendemex.mtide.launcher.exceptions.LaunchException;

public interface Launchable {
	public Process launch(LogSink logging) throws LaunchException;

	public String getWorkingDir();
}
