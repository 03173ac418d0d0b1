/*
 * The launcher's main window, which registers itself and the log window with the launcher and
 * listens for license changes. Each license change sets the title and rebuilds the menu bar. Menu
 * clicks come back to actionPerformed, which opens an import chooser, the log window, the about
 * dialog or the registration dialog, or exits. Closing the window and choosing Exit both go
 * through saveFrameAndExit, so the geometry of both windows is saved before the JVM stops.
 */
package de.zendemex.mtide.launcher.gui;

import de.zendemex.mtide.launcher.components.App;
import de.zendemex.mtide.launcher.components.ChangeListener;
import de.zendemex.mtide.launcher.components.Launcher;
import de.zendemex.mtide.launcher.components.License;
import de.zendemex.mtide.launcher.utils.Util;

import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

/**
 * The main window of the application.
 */
public class MainWindow extends JFrame implements ChangeListener<License>, ActionListener {

    /**
     * listener that saves the frame positions and exits when the window is closed.
     * 
     */
    private class MainWindowWindowListener implements WindowListener {

        public MainWindowWindowListener() {
        }

        @Override
        public void windowActivated(WindowEvent event) {
        }

        @Override
        public void windowClosed(WindowEvent event) {
        }

        @Override
        public void windowClosing(WindowEvent event) {
            // Closing the window is handled only here, because the default close operation is
            // turned off in the constructor.
            saveFrameAndExit();
        }

        @Override
        public void windowDeactivated(WindowEvent event) {
        }

        @Override
        public void windowDeiconified(WindowEvent event) {
        }

        @Override
        public void windowIconified(WindowEvent event) {
        }

        @Override
        public void windowOpened(WindowEvent event) {
        }

    }

    private static final long serialVersionUID = 1L;

    /**
     * Config key prefixes under which the bounds of this window and of the log window are loaded
     * and saved.
     */
    private static final String FRAME_CONFIG_PREFIX = "mainwin";

    private static final String LOGFRAME_CONFIG_PREFIX = "logwin";

    private final LogWindow logWindow;

    private Launcher launcher;

    private MenuItem importMenuItem;

    private MenuItem exitMenuItem;

    private MenuItem logMenuItem;

    private MenuItem aboutMenuItem;

    private MenuItem registerMenuItem;

    public MainWindow(final Launcher launcher, LogWindow logWindow) {
        this.launcher = launcher;
        this.logWindow = logWindow;
        // Makes both windows reachable through the launcher, for example by showLogWindow.
        launcher.setMainWindow(this);
        launcher.setLogWindow(logWindow);
        // The menu bar is built only in changed, so the window has no menu until the license store
        // calls it.
        launcher.getLicenseStore().addListenerAndAnnounce(this);
        // Closing the window does nothing by itself, so the window listener can save state before
        // exiting.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new MainWindowWindowListener());
        // Sets a 320x320 size so that centring has a size to work with. Saved bounds loaded next
        // can replace this position and size.
        setBounds(0, 0, 320, 320);
        Util.centerOnScreen(this);
        launcher.getConfig().loadFrame(FRAME_CONFIG_PREFIX, this);
        launcher.getConfig().loadFrame(LOGFRAME_CONFIG_PREFIX, logWindow);
        Image icon =
                Toolkit.getDefaultToolkit()
                        .getImage(IconifiedAppToolbar.class.getResource("resources/window_icon.png"));
        setIconImage(icon);
    }

    private void saveFrameAndExit() {
        launcher.getConfig().saveFrame(FRAME_CONFIG_PREFIX, this);
        launcher.getConfig().saveFrame(LOGFRAME_CONFIG_PREFIX, logWindow);
        // Saves both frames first, because System.exit ends the JVM without returning.
        System.exit(0);
    }

    private void populateMenu() {
        // Builds a new menu bar on each call and replaces the old one, so the items and their
        // listeners match the current license.
        MenuBar mainMenu = new MenuBar();
        Menu fileMenu = new Menu(Messages.getString("MainWindow.File"));

        importMenuItem =
                new MenuItem(Messages.getString("MainWindow.Import"),
                        new MenuShortcut(KeyEvent.VK_I));
        exitMenuItem =
                new MenuItem(Messages.getString("MainWindow.Exit"), new MenuShortcut(KeyEvent.VK_E));
        fileMenu.add(importMenuItem);
        fileMenu.add(exitMenuItem);

        Menu helpMenu = new Menu(Messages.getString("MainWindow.Help"));
        aboutMenuItem = new MenuItem(Messages.getString("MainWindow.About"));
        helpMenu.add(aboutMenuItem);
        // Register is offered only under the DEMO license; for any other license the item is not
        // added to the rebuilt bar.
        if (launcher.getLicense() == License.DEMO) {
            // register menu item
            registerMenuItem = new MenuItem(Messages.getString("MainWindow.Register"));
            helpMenu.add(registerMenuItem);
            registerMenuItem.addActionListener(this);
        }
        logMenuItem =
                new MenuItem(Messages.getString("MainWindow.Log"), new MenuShortcut(KeyEvent.VK_L));
        helpMenu.add(logMenuItem);

        mainMenu.add(fileMenu);
        mainMenu.add(helpMenu);
        setMenuBar(mainMenu);

        importMenuItem.addActionListener(this);
        exitMenuItem.addActionListener(this);
        aboutMenuItem.addActionListener(this);
        logMenuItem.addActionListener(this);
    }

    @Override
    public void changed(License license, App nothing) {
        // DEMO licenses get a marker appended to the title.
        String title = Messages.getString("MainWindow.TitleText");
        if (license == License.DEMO) {
            title += Messages.getString("MainWindow.DemoSign");
        }
        setTitle(title);
        populateMenu();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        if (src == exitMenuItem) {
            saveFrameAndExit();
        } else if (src == importMenuItem) {
            // Same .mta import flow as the toolbar's plus button: directories stay browsable, the
            // accept-all filter is off, and only an approved choice is passed to the launcher.
            synchronized (launcher) {
                JFileChooser fc = new JFileChooser();
                fc.setAcceptAllFileFilterUsed(false);
                fc.addChoosableFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        if (f.isDirectory()) {
                            return true;
                        }
                        return f.getName().endsWith(".mta");
                    }

                    @Override
                    public String getDescription() {
                        return ".mta (MultiTouch Application)";
                    }
                });
                int returnVal = fc.showDialog(this, Messages.getString("MainWindow.Import"));
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    launcher.importPath(file.getAbsolutePath());
                }
            }
        } else if (src == logMenuItem) {
            launcher.showLogWindow();
        } else if (src == aboutMenuItem) {
            // The about and register dialogs are opened while the launcher monitor is held, like
            // the import chooser.
            synchronized (launcher) {
                JDialog about = new AboutDialog(this);
                about.setVisible(true);
            }
        } else if (src == registerMenuItem) {
            synchronized (launcher) {
                new RegisterDialog(this, launcher).setVisible(true);
            }
        }

    }

}
