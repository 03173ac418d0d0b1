/*
 * A bottom toolbar for the currently selected app, with buttons to import, delete, start and
 * update it and a button that shows or hides a configuration panel beside the main window. The
 * constructor builds the buttons, registering this object as the listener of each one, and
 * restores the panel's visibility from the launcher config. After that, appChanged records which
 * app is current and switches the buttons that need one. actionPerformed dispatches each click by
 * comparing the event source with the button fields. Most actions run while holding the launcher's
 * monitor.
 */
package de.zendemex.mtide.launcher.gui;

import de.zendemex.mtide.launcher.components.App;
import de.zendemex.mtide.launcher.components.Launcher;
import de.zendemex.mtide.launcher.exceptions.UninstallException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

/**
 * A bottom bar with controls for start, update, import, delete and
 * configuration toggle for the app currently selected.
 */
public class IconifiedAppToolbar extends JPanel implements AppListener, ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * The key of the boolean config option that stores whether the config panel
     * is toggled.
     */
    private static final String CONFIG_TOGGLE_PATH = "mainwindow.configpanel";

    private JToolBar leftTools;

    private JToolBar rightTools;

    private JButton plusBtn;

    private JButton minusBtn;

    private JButton startBtn;

    private JButton configToggle;

    private JButton updateBtn;

    /**
     * Shared owner of config, main window, library and the import, launch and update operations
     * that every button delegates to.
     */
    private Launcher launcher;

    /**
     * Panel whose visibility this toolbar toggles; its width is added to or taken from the main
     * window when it is shown or hidden.
     */
    private JPanel configPanel;

    /**
     * App the buttons act on, set only through appChanged; null means nothing is selected.
     */
    private App app;

    /**
     * Loads the image from the "resources" folder next to this class and uses the button's current
     * tooltip as the icon description, so the tooltip has to be set before this is called.
     */
    private void setButtonIcon(final JButton button, final String imageName) {
        URL imageUrl = IconifiedAppToolbar.class.getResource("resources/" + imageName);
        button.setIcon(new ImageIcon(imageUrl, button.getToolTipText()));
    }

    /**
     * Sets the tooltip before the icon, as setButtonIcon needs, then adds the button to the given
     * toolbar and routes its clicks to actionPerformed.
     */
    private JButton makeButton(JToolBar toolbar, String imageName, final String tooltip) {
        JButton button = new JButton();
        button.setToolTipText(tooltip);
        setButtonIcon(button, imageName);
        toolbar.add(button);
        button.addActionListener(this);
        return button;
    }

    public IconifiedAppToolbar(final Launcher launcher, final JPanel configPanel) {
        this.launcher = launcher;
        this.configPanel = configPanel;

        // The saved visibility defaults to false, so the panel starts hidden when no value was
        // ever stored.
        configPanel.setVisible(launcher.getConfig().loadBoolean(CONFIG_TOGGLE_PATH, false));

        leftTools = new JToolBar();
        leftTools.setFloatable(false);

        rightTools = new JToolBar();
        rightTools.setFloatable(false);

        setLayout(new BorderLayout());

        add(leftTools, BorderLayout.WEST);
        add(rightTools, BorderLayout.EAST);

        plusBtn =
                makeButton(leftTools,
                        "plus@2x.png",
                        Messages.getString("IconifiedAppToolbar.ImportApplicationTooltip"));
        minusBtn =
                makeButton(leftTools,
                        "minus@2x.png",
                        Messages.getString("IconifiedAppToolbar.DeleteApplicationTooltip"));
        startBtn =
                makeButton(leftTools,
                        "start@2x.png",
                        Messages.getString("IconifiedAppToolbar.StartApplicationTooltip"));

        updateBtn =
                makeButton(leftTools,
                        "update_app@2x.png", 
                        "Update");
        // The "plus" image is only a placeholder, because updateConfigToggleImage below replaces
        // it at once.
        configToggle =
                makeButton(rightTools,
                        "plus@2x.png",
                        Messages.getString("IconifiedAppToolbar.ConfigurationTooltip"));

        updateConfigToggleImage();
    }

    /**
     * Shows the "hide" image while the panel is visible and the "show" image while it is hidden,
     * so the icon always names the next action.
     */
    private void updateConfigToggleImage() {
        if (configPanel.isVisible()) {
            setButtonIcon(configToggle, "hide_config@2x.png");
        } else {
            setButtonIcon(configToggle, "show_config@2x.png");
        }
    }

    /**
     * Delete and start need an app, so they are enabled only for a non-null selection; the other
     * buttons are not touched.
     */
    @Override
    public void appChanged(App app) {
        this.app = app;
        if (this.app != null) {
            minusBtn.setEnabled(true);
            startBtn.setEnabled(true);
        } else {
            minusBtn.setEnabled(false);
            startBtn.setEnabled(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        if (src == updateBtn) {
            synchronized (launcher) {
                launcher.graphicalUpdateLoop(app);
            }
        }
        if (src == configToggle) {
            JFrame mainWindow = launcher.getMainWindow();
            // Laying out the panel and fixing its bounds to its preferred size makes getWidth
            // return the width used to resize the window below.
            configPanel.doLayout();
            Dimension dim = configPanel.getPreferredSize();
            configPanel.setBounds(0, 0, dim.width, dim.height);
            // The window is resized before the visibility flips. For example, a 320-pixel-wide
            // window with a 200-pixel panel grows to 520 when the panel is shown and shrinks back
            // to 320 when it is hidden.
            if (configPanel.isVisible()) {
                mainWindow.setBounds(mainWindow.getX(), mainWindow.getY(),
                        mainWindow.getWidth() - configPanel.getWidth(), mainWindow.getHeight());
            } else {
                mainWindow.setBounds(mainWindow.getX(), mainWindow.getY(),
                        mainWindow.getWidth() + configPanel.getWidth(), mainWindow.getHeight());
            }
            configPanel.setVisible(!configPanel.isVisible());
            updateConfigToggleImage();
            // Stores the new state so the next constructor call restores it.
            launcher.getConfig().saveBoolean(CONFIG_TOGGLE_PATH, configPanel.isVisible());
        } else if (src == minusBtn) {
            synchronized (launcher) {
                deleteDialog(app);
            }
        } else if (src == plusBtn) {
            synchronized (launcher) {
                JFileChooser fc = new JFileChooser();
                fc.setAcceptAllFileFilterUsed(false);
                // Directories are accepted so the user can browse into folders. Files pass only
                // when the name ends in ".mta", which is case-sensitive, and the accept-all filter
                // is switched off above.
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
                // Cancelling or closing the chooser imports nothing.
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    launcher.importPath(file.getAbsolutePath());
                }
            }
        } else if (src == startBtn) {
            synchronized (launcher) {
                // The icon shows "running" for the length of the launch call, which runs on the
                // event thread, and is set back to "start" when the call returns.
                setButtonIcon(startBtn, "running@2x.png");
                launcher.graphicalLaunchloop(app);
                setButtonIcon(startBtn, "start@2x.png");
            }
        }
    }

    private void deleteDialog(App toDelete) {
        Object[] options = {
                Messages.getString("AppCockpit.Delete"),
                Messages.getString("General.Cancel")
        };
        // The second option, Cancel, is the default, and the question is built from the prefix,
        // the app's selectable name and the suffix.
        int selected =
                JOptionPane.showOptionDialog(launcher.getMainWindow(), Messages
                        .getString("AppCockpit.ReallyDelete")
                        + toDelete.getSelectableName()
                        + Messages.getString("AppCockpit.ReallyDelete_End"), Messages
                        .getString("AppCockpit.Deletion"), JOptionPane.DEFAULT_OPTION,
                        JOptionPane.INFORMATION_MESSAGE, null, options, options[1]);
        // Only index 0 (Delete) uninstalls; Cancel returns 1 and closing the dialog returns
        // CLOSED_OPTION, both of which leave the app in place.
        if (selected == 0) {
            try {
                launcher.getLibrary().uninstall(toDelete);
            } catch (UninstallException e) {
                // A failed uninstall is reported to the user through the launcher instead of being
                // thrown to the caller.
                launcher.displayErrorMessage(Messages
                        .getString("AppCockpit.WasUnableToDelete")
                        + toDelete.getSelectableName()
                        + Messages.getString("AppCockpit.WasUnableToDelete_End"));
            }
        }
    }
}
