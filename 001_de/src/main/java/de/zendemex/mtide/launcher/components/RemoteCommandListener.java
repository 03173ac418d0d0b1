package de.zendemex.mtide.launcher.components;

/**
 * Receives the commands that another launcher instance sends over IPC.
 */
public interface RemoteCommandListener {
	public void received(RemoteCommand cmd);
}
