package de.zendemex.mtide.launcher.components;

import de.zendemex.mtide.launcher.LogSink;
import de.zendemex.mtide.launcher.WinUtils;
import de.zendemex.mtide.launcher.exceptions.LaunchException;
import de.zendemex.mtide.launcher.exceptions.LoadingException;
import de.zendemex.mtide.launcher.gui.DemoThanksDialog;
import de.zendemex.mtide.launcher.gui.LogWindow;
import de.zendemex.mtide.launcher.gui.MainWindow;
import de.zendemex.mtide.launcher.gui.ProgressDialog;
import de.zendemex.mtide.launcher.gui.TimedErrorDialog;
import de.zendemex.mtide.launcher.pm.ContactProjectManagement;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The hub of the launcher: it holds the config, the library, the loader and the licence store,
 * and imports, updates and launches apps, reporting to the main and log windows.
 */
public class Launcher {

	private static final Logger log = Logger.getLogger(Launcher.class.getName());

	private final Config config;
	private final AppLoader loader;
	private final Library library;
	private final LicenseStore licenseStore;
	private final ContactProjectManagement projectManagement;
	private MainWindow mainWindow;
	private LogWindow logWindow;
	/** Where launch output and project management reports go: the log window once it is set. */
	private LogSink logSink = new LogSink() {
		@Override
		public void put(String str) {
			System.out.print(str);
		}

		@Override
		public void put(byte[] buf, int len) {
			System.out.write(buf, 0, len);
		}

		@Override
		public void put(Throwable t) {
			t.printStackTrace();
		}
	};

	public Launcher(Config config, AppLoader loader, Library library, LicenseStore licenseStore) {
		this.config = config;
		this.loader = loader;
		this.library = library;
		this.licenseStore = licenseStore;
		this.projectManagement = new ContactProjectManagement(config);
	}

	public Config getConfig() {
		return config;
	}

	public AppLoader getLoader() {
		return loader;
	}

	public Library getLibrary() {
		return library;
	}

	public LicenseStore getLicenseStore() {
		return licenseStore;
	}

	public License getLicense() {
		return licenseStore.getLicense();
	}

	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public JFrame getMainWindow() {
		return mainWindow;
	}

	public void setLogWindow(LogWindow logWindow) {
		this.logWindow = logWindow;
		this.logSink = logWindow;
	}

	public void showLogWindow() {
		logWindow.setVisible(true);
		logWindow.toFront();
	}

	private void log(String message) {
		log.info(message);
		logSink.put(message + "\n");
	}

	public void displayErrorMessage(String message) {
		log("Error: " + message);
		if (!GraphicsEnvironment.isHeadless()) {
			new TimedErrorDialog(mainWindow, message).setVisible(true);
		}
	}

	public void displaySuccessMessage(String message) {
		log(message);
		if (!GraphicsEnvironment.isHeadless()) {
			JOptionPane.showMessageDialog(mainWindow, message);
		}
	}

	/**
	 * Loads the .mta file at the path and installs it.
	 */
	public void importPath(String path) {
		try {
			graphicalImport(loader.loadFromAnywhere(path));
		} catch (LoadingException e) {
			displayErrorMessage("Cannot import " + path + ": " + e.getReason());
		}
	}

	/**
	 * Unpacks the app into the library (over an older version of it) and tells the project
	 * management.
	 */
	public void graphicalImport(App app) {
		log("Importing " + app.getSelectableName());
		app.copyTo(loader.getBasePath());
		library.install(app);
		projectManagement.send(ContactProjectManagement.Event.IMPORT, app, logSink);
	}

	/**
	 * Fetches the app's new version from its update service and installs it; a progress dialog
	 * shows the steps while the update runs on its own thread.
	 */
	public void graphicalUpdateLoop(final App app) {
		final ProgressDialog progress = new ProgressDialog(this, mainWindow);
		final LoadingException[] failure = new LoadingException[1];
		Thread worker = new Thread("Update " + app.getSelectableName()) {
			@Override
			public void run() {
				try {
					projectManagement.send(ContactProjectManagement.Event.BEFORE_UPDATE, app, logSink);
					App updated = loader.loadUpdateSkeleton(app, progress);
					updated.copyTo(loader.getBasePath());
					library.install(updated);
					projectManagement.send(ContactProjectManagement.Event.UPDATE_SUCCESSFUL, updated, logSink);
				} catch (LoadingException e) {
					failure[0] = e;
				} finally {
					SwingUtilities.invokeLater(progress::dispose);
				}
			}
		};
		worker.start();
		if (SwingUtilities.isEventDispatchThread()) {
			progress.setVisible(true);
		}
		try {
			worker.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			displayErrorMessage("Cannot update " + app.getSelectableName() + ": " + failure[0].getReason());
		}
	}

	/**
	 * Runs the app until it ends, first updating it if it asks for that, and starts it again while
	 * it is set to restart. If the app asks for it, a black window covers the screen behind it and
	 * between its runs, and the explorer is stopped and started again around it.
	 */
	public void graphicalLaunchloop(App app) {
		if (app.doesUpdateOnLaunch()) {
			graphicalUpdateLoop(app);
			for (App installed : library.getApps()) {
				if (installed.equals(app)) {
					app = installed;
				}
			}
		}
		JWindow blank = null;
		if (app.isBlankingScreenWhenDone() && !GraphicsEnvironment.isHeadless()) {
			blank = new JWindow();
			blank.getContentPane().setBackground(Color.BLACK);
			blank.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
			blank.setVisible(true);
		}
		if (app.isKillExplorer()) {
			WinUtils.readExecution("taskkill /f /im explorer.exe");
		}
		try {
			do {
				log("Launching " + app.getSelectableName());
				Process process = app.launch(logSink);
				pipe(process.getInputStream());
				pipe(process.getErrorStream());
				log(app.getSelectableName() + " ended with " + process.waitFor());
			} while (app.isRestart());
		} catch (LaunchException e) {
			displayErrorMessage("Cannot launch " + app.getSelectableName() + ": " + e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			if (app.isKillExplorer()) {
				WinUtils.readExecution("explorer.exe");
			}
			if (blank != null) {
				blank.dispose();
			}
		}
		if (getLicense() == License.DEMO && mainWindow != null && mainWindow.isVisible()) {
			new DemoThanksDialog(mainWindow).setVisible(true);
		}
	}

	/**
	 * Copies the stream of the launched app into the log window on its own thread.
	 */
	private void pipe(final InputStream in) {
		Thread t = new Thread("App output") {
			@Override
			public void run() {
				byte[] buf = new byte[4096];
				try {
					for (int len; (len = in.read(buf)) > 0;) {
						logSink.put(buf, len);
					}
				} catch (IOException e) {
					// the app has ended
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
