package de.zendemex.mtide.launcher.components;

import de.zendemex.mtide.launcher.WinUtils;
import de.zendemex.mtide.launcher.exceptions.LoadingException;
import de.zendemex.mtide.launcher.exceptions.UninstallException;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

/**
 * The installed apps: one directory each below the loader's base path. The autostart app is kept
 * in the config under "autostart" (its directory name).
 */
public class Library extends ChangeAnnouncer<Library> {

	private static final Logger log = Logger.getLogger(Library.class.getName());

	private static final String KEY_AUTOSTART = "autostart";

	private final List<App> apps = new ArrayList<App>();

	private final Config config;

	private final AppLoader loader;

	/**
	 * Loads every app installed below the loader's base path, sorted by name.
	 */
	public Library(Config config, AppLoader loader) {
		this.config = config;
		this.loader = loader;
		File[] dirs = new File(loader.getBasePath()).listFiles();
		if (dirs != null) {
			for (File dir : dirs) {
				if (!new File(dir, "artifact.xml").isFile()) {
					continue;
				}
				try {
					App app = loader.loadFromBase(dir.getName());
					app.setLibrary(this);
					apps.add(app);
				} catch (LoadingException e) {
					log.warning("Cannot load the app in " + dir + ": " + e.getReason());
				}
			}
		}
		apps.sort(Comparator.comparing(App::getSelectableName));
	}

	public List<App> getApps() {
		return apps;
	}

	/**
	 * Adds the app, or replaces the installed app that equals it, and announces the change.
	 */
	public void install(App app) {
		app.setLibrary(this);
		int index = apps.indexOf(app);
		if (index >= 0) {
			apps.set(index, app);
		} else {
			apps.add(app);
		}
		announceAll(app);
	}

	public App getAutostart() {
		String dir = config.loadString(KEY_AUTOSTART, "");
		for (App app : apps) {
			if (app.getUniqueDirectoryName().equals(dir)) {
				return app;
			}
		}
		return null;
	}

	/**
	 * Makes the app the one started with the system (null: none) and registers the autostart
	 * with the system.
	 */
	public void setAutostart(App app) {
		if (app == null) {
			config.removeString(KEY_AUTOSTART);
			WinUtils.deleteLauncherAutostart();
		} else {
			config.saveString(KEY_AUTOSTART, app.getUniqueDirectoryName());
			WinUtils.activateLauncherAutostart();
		}
		announceAll(app);
	}

	/**
	 * Deletes the app's files and settings and removes it from the library.
	 */
	public void uninstall(App app) throws UninstallException {
		if (!apps.contains(app)) {
			throw new UninstallException(UninstallException.Reason.NOT_IN_LIBRARY);
		}
		if (app.isAutostarter()) {
			setAutostart(null);
		}
		app.removeData(loader.getBasePath());
		apps.remove(app);
		announceAll(null);
	}
}
