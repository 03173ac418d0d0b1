package de.zendemex.mtide.launcher.components;

import de.zendemex.mtide.MTIDEEnvironment;
import de.zendemex.mtide.artifact.Artifact;
import de.zendemex.mtide.launcher.components.impl.FileAppLoader;
import de.zendemex.mtide.launcher.components.impl.PreferencesBackedConfig;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.channels.FileLock;
import java.util.UUID;
import java.util.prefs.Preferences;

/**
 * Builds the launcher from its parts and keeps one launcher running per user.
 */
public class LauncherFactory {

	private static final String PREFERENCES_NODE = "de/zendemex/mtlauncher4";

	/** Held while this process runs, so that a second launcher finds the lock taken. */
	private static FileLock lock;

	/**
	 * A launcher on the user's preferences and the library in the workspace. The launcher's uuid
	 * and name, which it reports to the project management, are made on the first start.
	 */
	public static Launcher makeLauncher() {
		Config config = new PreferencesBackedConfig(Preferences.userRoot().node(PREFERENCES_NODE), "");
		if (config.loadString("uuid", null) == null) {
			config.saveString("uuid", UUID.randomUUID().toString());
		}
		if (config.loadString("name", null) == null) {
			String name;
			try {
				name = InetAddress.getLocalHost().getHostName();
			} catch (IOException e) {
				name = "launcher";
			}
			config.saveString("name", name);
		}
		AppLoader loader = new FileAppLoader(config, Artifact.getAppdataPath());
		return new Launcher(config, loader, new Library(config, loader), new LicenseStore());
	}

	/**
	 * Takes the lock file launcher4/mtlaunch_lock in the workspace; false when another launcher
	 * holds it.
	 */
	public static synchronized boolean lockSingleApp() {
		if (lock != null) {
			return true;
		}
		File file = new File(MTIDEEnvironment.getWorkspaceLocation(), "launcher4" + File.separator + "mtlaunch_lock");
		file.getParentFile().mkdirs();
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			lock = raf.getChannel().tryLock();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (lock == null && raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lock != null;
	}
}
