/*
 * Represents one installable app by pairing its artifact, launchable and library with per-app
 * settings kept in a shared Config. The constructor derives a directory name from a hash of the
 * uid and builds every setting key under the prefix "app.<dir>.", so apps never share keys. copyTo
 * unpacks the artifact into basePath/<dir>/ and points the artifact there, while removeData
 * deletes that directory and the app's setting keys. Equality and hashing use only the directory
 * name, and isAutostarter relies on this when it compares against the library's autostart app.
 */
package de.zendemex.mtide.launcher.components;

import de.zendemex.mtide.artifact.Artifact;
import de.zendemex.mtide.launcher.LogSink;
import de.zendemex.mtide.launcher.exceptions.LaunchException;
import de.zendemex.mtide.launcher.exceptions.UninstallException;
import de.zendemex.mtide.launcher.utils.Util;

import java.io.File;

/**
 * An app is the most general form of installable element, either an MTA or a MTL.
 * 
 */
public class App {
	private Artifact artifact = null;
	private Launchable launchable;
	private Library library;
	private AppSpecificGUIProvider guiProvider = null;
	private final String uniqueDirectoryName;
	private final String configPrefix;
	private final Config config;

	public App(Config config, String uid) {
		this.config = config;
		// Keeps the hash characters from index 20 onward as the directory name, which then keys
		// the config prefix, equals and hashCode.
		uniqueDirectoryName = Util.simpleHash(uid).substring(20);
		configPrefix = "app." + uniqueDirectoryName + ".";
	}

	/**
	 * @return the artifact
	 */
	public Artifact getArtifact() {
		return artifact;
	}
	
	/**
	 * @param artifact the artifact to set
	 */
	public void setArtifact(Artifact artifact) {
		this.artifact = artifact;
	}

	/**
	 * @return the uniqueDirectoryName
	 */
	public String getUniqueDirectoryName() {
		return uniqueDirectoryName;
	}

	public String getSelectableName() {
		// Needs an artifact to have been set, since the field starts as null.
		return artifact.getSelectableName();
	}

	public Process launch(LogSink logging) throws LaunchException {
		// Needs setLaunchable to have been called first; there is no default launchable.
		return launchable.launch(logging);
	}

	public boolean isAutostarter() {
		// Needs setLibrary to have been called first.
		App autostarter = library.getAutostart();
		
		if (autostarter == null) {
			return false;
		}

		// Uses equals, so a different App instance built from the same uid also counts as the
		// autostarter.
		return autostarter.equals(this);			
	}
	
	public void setAutostarter(boolean val) {
		if (val) {
			library.setAutostart(this);
		} else if (isAutostarter()) {
			library.setAutostart(null);
		}
	}

	public boolean doesUpdateOnLaunch() {
		// When the key is absent, the default false is returned.
		return config.loadBoolean(configPrefix + "autoupdate", false);
	}

	public void setUpdateOnLaunch(boolean val) {
		config.saveBoolean(configPrefix + "autoupdate", val);
	}

	public String getCustomLaunchArgs() {
		return config.loadString(configPrefix + "carg", "");
	}
	
	public void setCustomLaunchArgs(String args) {
		config.saveString(configPrefix + "carg", args);
	}

	public void setPathToVMArg(String path) {
		config.saveString(configPrefix + "pathtovm", path);

	}

	public String getPathToVM() {
		return config.loadString(configPrefix + "pathtovm", "");
	}

	public boolean isBlankingScreenWhenDone() {
		return config.loadBoolean(configPrefix + "blackout", false);
	}

	public void setBlankingScreenWhenDone(boolean blank) {
		config.saveBoolean(configPrefix + "blackout", blank);
	}

	public void setKillExplorer(boolean kill) {
		config.saveBoolean(configPrefix + "killExplorer", kill);
	}

	public boolean isKillExplorer() {
		return config.loadBoolean(configPrefix + "killExplorer", false);
	}

	public void setRestart(boolean restart) {
		config.saveBoolean(configPrefix + "restart", restart);
	}

	public boolean isRestart() {
		return config.loadBoolean(configPrefix + "restart", false);
	}

	public String getConfigPrefix() {
		return configPrefix;
	}

	private String getLibraryLocationFromBasePath(String basePath) {
		// For example, basePath "lib" and directory name "abc" give "lib/abc/" on a system whose
		// separator is "/"; the trailing separator is included.
		return basePath + File.separator + getUniqueDirectoryName() + File.separator;
	}
	
	public void copyTo(String basePath) {
		final String copyToDir = getLibraryLocationFromBasePath(basePath);

		Util.ensureDirectory(copyToDir);

		// Reads from the artifact's current location, so it must run before the next line repoints
		// the artifact to the copy.
		Util.unzip(this.artifact.getLocation().getPath(), copyToDir);

		this.artifact.setLocation(copyToDir);
	}

	/**
	 * Deletes depth-first, removing children before the directory itself, because File.delete
	 * fails on a non-empty directory.
	 */
	private static void deleteDirectoryRecursive(final File path) {
		if(path.exists()) {
			final File[] ls = path.listFiles();
			for(File f : ls) {
				if(f.isDirectory()) {
					deleteDirectoryRecursive(f);
				} else {
					f.delete();
				}
			}
			path.delete();
		}
	}

	void removeData(String basePath) throws UninstallException {
		final String dir = getLibraryLocationFromBasePath(basePath);
		final File f = new File(dir);
		// If the directory is missing, nothing is deleted, the settings stay and NOT_IN_LIBRARY is
		// thrown.
		if(f.exists() && f.isDirectory()) {
			System.out.println("Shall delete: " + f);
			deleteDirectoryRecursive(f);
			// Removes each key this class writes under the prefix, plus mtsdk.touchsrc, using
			// removeString even for the boolean keys.
			config.removeString(configPrefix + "autoupdate");
			config.removeString(configPrefix + "blackout");
			config.removeString(configPrefix + "carg");
			config.removeString(configPrefix + "mtsdk.touchsrc");
			config.removeString(configPrefix + "vmarg");
			config.removeString(configPrefix + "pathtovm");
			config.removeString(configPrefix + "killExplorer");
			config.removeString(configPrefix + "restart");
		} else {
			throw new UninstallException(UninstallException.Reason.NOT_IN_LIBRARY);
		}
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof App) {
			// Only directory names are compared, so two Apps with the same uid are equal whatever
			// their artifacts are.
			return this.getUniqueDirectoryName().equals(((App)other).getUniqueDirectoryName());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Matches equals, so Apps from the same uid hash alike in sets and lists.
		return getUniqueDirectoryName().hashCode();
	}

	public Launchable getLaunchable() {
		return launchable;
	}

	public void setLaunchable(Launchable launchable) {
		this.launchable = launchable;
	}

	public Library getLibrary() {
		return library;
	}

	public void setLibrary(Library library) {
		this.library = library;
	}

	public AppSpecificGUIProvider getGuiProvider() {
		return guiProvider;
	}

	public void setGuiProvider(AppSpecificGUIProvider guiProvider) {
		this.guiProvider = guiProvider;
	}

	public String getCustomVMArgs() {
		return config.loadString(configPrefix + "vmarg", "");
	}
	
	public void setCustomVMArgs(String args) {
		config.saveString(configPrefix + "vmarg", args);
	}

}
