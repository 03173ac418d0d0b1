package de.zendemex.mtide.launcher;

import de.zendemex.mtide.launcher.components.LauncherFactory;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Starter class that begins launching the autostart application.
 *
 */
public class MTAutostarter {
	
	public static void main(String[] args) throws Exception {
		// use the platform's native look and feel
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		// Only the process holding the single-app lock starts the UI.
		boolean lock = LauncherFactory.lockSingleApp();
		if (lock) {
			// use the platform's native look and feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		    // The launcher is created on the event dispatch thread, as Swing requires.
		    SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
				    MTLauncher launcher = new MTLauncher();
				    launcher.startMTAutostarter();
			    }
		    });
		} else {
			// When the lock is held elsewhere, autostart is abandoned with a dialog and the
			// running instance is not contacted.
			JOptionPane.showMessageDialog(null, 
					"Trying to autostart, but another launcher was already running. If that's not the case, try to remove %HOME%\\.mtide\\launcher4\\mtlaunch_lock. Or contact our support.", 
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

}
