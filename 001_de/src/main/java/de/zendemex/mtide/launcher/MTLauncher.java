package de.zendemex.mtide.launcher;

import de.zendemex.mtide.launcher.components.App;
import de.zendemex.mtide.launcher.components.IPCService;
import de.zendemex.mtide.launcher.components.Launcher;
import de.zendemex.mtide.launcher.components.LauncherFactory;
import de.zendemex.mtide.launcher.components.RemoteCommand;
import de.zendemex.mtide.launcher.components.RemoteCommandListener;
import de.zendemex.mtide.launcher.gui.AppCockpit;
import de.zendemex.mtide.launcher.gui.AppInfo;
import de.zendemex.mtide.launcher.gui.AppSelection;
import de.zendemex.mtide.launcher.gui.IconifiedAppToolbar;
import de.zendemex.mtide.launcher.gui.LogWindow;
import de.zendemex.mtide.launcher.gui.MainWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Main Launcher class.
 *
 */
public class MTLauncher implements RemoteCommandListener {
	
	private final List<String> langPreference;
	private final MainWindow mainWindow;
	private final Launcher launcher;
	private JPanel mainPanel;

	private AppInfo appSpecificInfoPanel;
	private AppSelection appSelection;
	
	private final LogWindow logWindow;
	private final IPCService ipc;
	private IconifiedAppToolbar toolbar;
	AppCockpit cockpit;

	/**
	 * Launcher constructor.
	 */
	public MTLauncher() {
		// The list is filled before wireMainWindowPanel, which passes it to AppInfo.
		langPreference = new ArrayList<String>(5);
		
		launcher = LauncherFactory.makeLauncher();
		langPreference.add("deu"); // TODO - This should be handled by a control.
		langPreference.add("en");
		logWindow = new LogWindow("Output Log");
		mainWindow = new MainWindow(launcher, logWindow);
		launcher.setMainWindow(mainWindow);
		wireMainWindowPanel();

		// F2 anywhere in the focused window toggles advanced mode. This must follow
		// wireMainWindowPanel, which assigns cockpit.
		mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F2"), "switchToAdvancedMode");
		mainPanel.getActionMap().put("switchToAdvancedMode", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				cockpit.toggleAdvancedMode();
			}
		});

		// IPC starts last, so remote commands only reach a fully built launcher.
		ipc = new IPCService();
		ipc.addListener(this);
		ipc.start();
	}

 	/**
	 * Program wiring procedure.
	 */
	private void wireMainWindowPanel() {
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBackground(Color.BLUE);
		
		// the control feeding the right panel
		appSpecificInfoPanel = new AppInfo(langPreference);
		
		// left panel with a scrollpane
		appSelection = new AppSelection(launcher);
		appSelection.addAppListenerAndNotify(appSpecificInfoPanel);
		JScrollPane appSelectionScrollPane = new JScrollPane();
		appSelectionScrollPane.setViewportView(appSelection);
		
		// right panel with cockpit and a subcontroller
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
		cockpit = new AppCockpit(appSelection, launcher);
		rightPanel.add(cockpit, BorderLayout.SOUTH);
		rightPanel.add(appSpecificInfoPanel, BorderLayout.CENTER);

		// toolbar below the app list
		toolbar = new IconifiedAppToolbar(launcher, rightPanel);
		appSelection.addAppListenerAndNotify(toolbar);
		
		// add the right panel
		mainPanel.add(rightPanel, BorderLayout.EAST);
		
		// glue panel for the bottom parts and the scrollpanel 
		JPanel gluePanel = new JPanel();
		gluePanel.setLayout(new BorderLayout());
		gluePanel.add(appSelectionScrollPane, BorderLayout.CENTER);
		gluePanel.add(toolbar, BorderLayout.SOUTH);
		
		mainPanel.add(gluePanel, BorderLayout.CENTER);	
		mainWindow.getContentPane().add(mainPanel);
		// The minimum size pins pack to at least the current bounds. It is then cleared so the
		// user can still shrink the window.
		mainWindow.setMinimumSize(new Dimension((int) mainWindow.getBounds().getWidth(), (int) mainWindow.getBounds().getHeight()));
		mainWindow.pack();
		mainWindow.setMinimumSize(new Dimension());
	}
	
	/**
	 * Launches the autostart app, or exits if none is set, then shows the main window.
	 */
	public void startMTAutostarter() {
		// Without an autostart app the process exits and no window is shown. Otherwise the window
		// appears after graphicalLaunchloop returns.
		App app = launcher.getLibrary().getAutostart();
		
		if (app != null) {
			launcher.graphicalLaunchloop(app);
		} else {
			System.exit(0);
		}
		
		mainWindow.setVisible(true);
	}
	
	/**
	 * Shows the launcher and imports a file passed as the only argument.
	 */
	public void start(String[] args) {
		mainWindow.setVisible(true);
		// File association. Here we're making sure that if a file was passed, we import that MTA file.
		if (args.length == 1) {
			launcher.importPath(args[0]);
		}
	}

	/**
	 * IPC used if MTA is already running and other operations are requested.
	 */
	@Override
	public void received(RemoteCommand cmd) {
		// Focus handling touches Swing components, so it is posted to the event queue.
		if (cmd.getType() == RemoteCommand.Type.REQUEST_FOCUS) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					mainWindow.toFront();
					appSelection.requestFocus();
					mainWindow.repaint();
				}
			});
		} else if (cmd.getType() == RemoteCommand.Type.IMPORT_MTA) {
			// Imports run on the calling thread, serialized by locking on launcher.
			synchronized(launcher) {
				launcher.importPath(cmd.getArgument());
			}
		}
	}
	
	/**
	 * A second instance does not open a window. It asks the running one to take focus and forwards
	 * a single file argument to it.
	 */
	public static void main(final String[] args) throws Exception {
		boolean lock = LauncherFactory.lockSingleApp();
		
		if (lock) {
			// use the platform's native look and feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		    SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
				    MTLauncher launcher = new MTLauncher();
				    launcher.start(args);
			    }
		    });
		} else {
			// try to focus MTA launcher
			IPCService.remoteRequestFocus();
			
			if (args.length == 1) {
				// just import the MTA file
				IPCService.remoteImportMTA(args[0]);
			}
		}
	}
}
