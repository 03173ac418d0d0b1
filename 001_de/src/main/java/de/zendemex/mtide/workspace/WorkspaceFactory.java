package de.zendemex.mtide.workspace;

import de.zendemex.mtide.MTIDEEnvironment;

import java.io.File;

/**
 * This is an factory class for creating the workspace project of MTIDE.
 * 
 */
public class WorkspaceFactory {

	/**
	 * Creates a workspace located at the workspace location of the MTIDE
	 * environment.
	 * 
	 * @return A new workspace for the environment's workspace location.
	 */
	public static Workspace createWorkspace() {

		File workspaceLocation = MTIDEEnvironment.getWorkspaceLocation();

		// Each call returns a new instance for the current environment location. Nothing is
		// cached.
		return new Workspace(workspaceLocation);
	}
}
