/*
 * Drives the launcher end to end from one instance that startLauncher starts on the event thread,
 * once for the whole class. That instance takes the lock and is given first.mta, and the tests
 * share what it sets up: the workspace folder, the installed apps and the main window. Apps are
 * written by TestApps, whose startup jar records its arguments in args.txt, so a launch shows up
 * as that file. Apps are looked up by name through LauncherFactory.makeLauncher(). One test starts
 * a second JVM that hands its file to the running instance.
 */
package de.zendemex.mtide.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtide.launcher.components.App;
import de.zendemex.mtide.launcher.components.Launcher;
import de.zendemex.mtide.launcher.components.LauncherFactory;
import de.zendemex.mtide.launcher.components.License;
import de.zendemex.mtide.launcher.components.LicenseStore;
import de.zendemex.mtide.launcher.exceptions.LicenseException;
import de.zendemex.mtide.launcher.gui.MainWindow;
import de.zendemex.stubs.license.LicenseServer;

import java.awt.Frame;
import java.awt.Menu;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launcher as MTLauncher runs it: one instance holds the lock and imports the file it is
 * given; a second instance hands its file over IPC.
 */
class MTLauncherTest {

	@TempDir
	static File dir;

	static MainWindow mainWindow;

	@BeforeAll
	static void startLauncher() throws Exception {
		// Set before any launcher is made, so the library lives in the temp folder; the second JVM
		// is passed the same value.
		System.setProperty("mtide.designer.workspace", new File(dir, "workspace").getPath());
		// The lock must be taken here so that the process started by the IPC test finds an
		// instance already running.
		assertTrue(LauncherFactory.lockSingleApp());
		File mta = TestApps.write(TestApps.artifact("First App"), new File(dir, "first.mta"));
		SwingUtilities.invokeAndWait(() -> new MTLauncher().start(new String[] { mta.getPath() }));
		// Keeps the last MainWindow among all frames; if start showed none, mainWindow stays null
		// and the title test fails.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof MainWindow) {
				mainWindow = (MainWindow) f;
			}
		}
	}

	/**
	 * Returns null when no app has the name; with several matches the first one in the library
	 * wins.
	 */
	private static App installed(String name) {
		for (App app : LauncherFactory.makeLauncher().getLibrary().getApps()) {
			if (app.getSelectableName().equals(name)) {
				return app;
			}
		}
		return null;
	}

	@Test
	void importsListsStartsAndRemovesAnApp() throws Exception {
		Launcher launcher = LauncherFactory.makeLauncher();
		App app = null;
		for (App a : launcher.getLibrary().getApps()) {
			if (a.getSelectableName().equals("First App")) {
				app = a;
			}
		}
		// A NullPointerException here means startLauncher did not install First App.
		File installDir = new File(app.getLaunchable().getWorkingDir());
		assertTrue(new File(installDir, "artifact.xml").isFile());

		launcher.graphicalLaunchloop(app);
		List<String> args = Files.readAllLines(new File(installDir, "args.txt").toPath());
		// The -p value is the resource the artifact lists, plugin/x.jar, resolved against the
		// install folder, followed by the fixed flags.
		assertEquals(List.of("-p", new File(installDir, "plugin/x.jar").getAbsolutePath(), "-u", "-h", "-w"), args);

		launcher.getLibrary().uninstall(app);
		assertFalse(installDir.exists());
		assertEquals(null, installed("First App"));
	}

	@Test
	void aSecondLauncherHandsItsFileOverIPC() throws Exception {
		File mta = TestApps.write(TestApps.artifact("Second App"), new File(dir, "second.mta"));
		Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				"-Dmtide.designer.workspace=" + System.getProperty("mtide.designer.workspace"),
				"-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
				MTLauncher.class.getName(), mta.getPath()).inheritIO().start();
		assertTrue(second.waitFor(30, TimeUnit.SECONDS));
		// The file reaches this JVM's library after the second process has exited, so the test
		// polls for up to about 10 s.
		for (int i = 0; i < 100 && installed("Second App") == null; i++) {
			Thread.sleep(100);
		}
		assertTrue(installed("Second App") != null);
	}

	@Test
	void theAutostarterStartsTheAutostartApp() throws Exception {
		Launcher launcher = LauncherFactory.makeLauncher();
		launcher.importPath(TestApps.write(TestApps.artifact("Auto App"), new File(dir, "auto.mta")).getPath());
		App app = installed("Auto App");
		app.setAutostarter(true);
		File args = new File(app.getLaunchable().getWorkingDir(), "args.txt");

		MTAutostarter.main(new String[0]);
		// The launched app writes args.txt on its own time, so the test waits up to about 10 s for
		// the file.
		for (int i = 0; i < 100 && !args.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(args.exists());
		app.setAutostarter(false);
	}

	@Test
	void aNewLauncherIsADemoThatTheLicenceServerDoesNotRegister() throws Exception {
		assertTrue(mainWindow.getTitle().endsWith("Launcher [DEMO MODE]"));
		Menu help = mainWindow.getMenuBar().getMenu(1);
		assertEquals("Register", help.getItem(1).getLabel());

		// Port 0 lets the license server choose a free port; its URL reaches the store through the
		// LicenseStore.KEY_LICENSE_URL property.
		LicenseServer server = new LicenseServer(0);
		System.setProperty(LicenseStore.KEY_LICENSE_URL, server.getURL());
		try {
			LicenseStore store = LauncherFactory.makeLauncher().getLicenseStore();
			// The key is refused as LICENSE_INVALID, and the stored license must still be DEMO
			// afterwards.
			LicenseException e = assertThrows(LicenseException.class, () -> store.register("1234-5678"));
			assertEquals(LicenseException.Reason.LICENSE_INVALID, e.getReason());
			assertEquals(License.DEMO, store.getLicense());
		} finally {
			server.stop();
			System.clearProperty(LicenseStore.KEY_LICENSE_URL);
		}
	}
}
