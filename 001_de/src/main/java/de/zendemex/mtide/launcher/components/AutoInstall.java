/*
 * Looks at the top level of each filesystem root for files ending in ".mta" in any letter case and
 * loads each one through the launcher's loader. It keeps only apps that are already in the library
 * and whose installed artifact is dated earlier. autoInstallFromAllDrives rescans and imports the
 * first eligible app through graphicalImport until a scan finds none, so each pass sees the
 * library as changed by the import before it. Files that fail to load are printed and skipped.
 */
package de.zendemex.mtide.launcher.components;

import de.zendemex.mtide.launcher.exceptions.LoadingException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AutoInstall {
	private static List<File> makePotentialMTAList() {
		List<File> potential = new ArrayList<File>();

		File[] roots = File.listRoots();

		for (File r : roots) {
			File[] listing = r.listFiles();
			if (listing != null) {
				for (File s : r.listFiles()) {
					if (s.getName().toLowerCase().endsWith(".mta")) {
						potential.add(s);
					}
				}
			}
		}
		return potential;
	}
	
	private static List<App> findEligibleApps(Launcher launcher, List<File> files) {
		List<App> out = new ArrayList<App>();
		for (File appf : files) {
			try {
				App app = launcher.getLoader().loadFromAnywhere(appf.getAbsolutePath());
				boolean newer = false;
				// Apps that are not yet in the library are never eligible.
				if (launcher.getLibrary().getApps().contains(app)) {
					App ia = null;
					for (App a : launcher.getLibrary().getApps()) {
						if (a.equals(app)) {
							ia = a;
						}
					}

					// A negative compare result marks the file on disk as newer than the installed
					// copy.
					if (ia.getArtifact().getDate().compare(app.getArtifact().getDate()) < 0) {
						newer = true;
					}
				}

				if (newer) {
					out.add(app);
					System.out.println("App: " + appf);
					System.out.println("    name: " + app.getSelectableName());
					System.out.println("    unique: " + app.getUniqueDirectoryName());
				}

			} catch (LoadingException e) {
				e.printStackTrace();
			}
		}
		return out;
	}
	
	private static App findNewestApp(List<App> apps) {
		App candidate = null;
		for (App a : apps) {
			// Keeps the later-dated app; on equal dates the first one found stays.
			if (candidate == null || candidate.getArtifact().getDate().compare(a.getArtifact().getDate()) < 0) {
				candidate = a;
			}
		}
		return candidate;
	}

	public static void autoInstallFromAllDrives(Launcher launcher) {
		App newestApp = null;

		// Ends only when a scan finds nothing eligible, so an import that leaves the library
		// unchanged makes the same file come up again.
		while (true) {
			List<File> potentialMTAs = makePotentialMTAList();
			List<App> potentialApps = findEligibleApps(launcher, potentialMTAs);

			// Set only from the first scan, before any import happens.
			if (newestApp == null) {
				newestApp = findNewestApp(potentialApps);
			}

			if (potentialApps.size() == 0) {
				if (newestApp != null) {
					System.out.println("Newest app: " + newestApp.getUniqueDirectoryName());
				}
				return;
			}

			App app = potentialApps.get(0);
			System.out.println("AutoINSTALL: " + app.getSelectableName());
			launcher.graphicalImport(app);
		}
	}

	public static void main(String[] args) {
		Launcher launcher = LauncherFactory.makeLauncher();

		autoInstallFromAllDrives(launcher);
	}
}
