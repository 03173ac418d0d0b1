package de.zendemex.mtide.launcher.components;

import de.zendemex.mtide.launcher.StatusSink;
import de.zendemex.mtide.launcher.exceptions.LoadingException;

public interface AppLoader {

	public abstract App loadFromBase(String filename) throws LoadingException;

	public abstract String getBasePath();

	public abstract App loadFromAnywhere(String s) throws LoadingException;
	
	/**
	 * Loads up a "half-done" version of the app to be updated, that is, only the artifact
	 * and no launchable.
	 */
	public abstract App loadUpdateSkeleton(App updateFrom, StatusSink status) throws LoadingException;

}
