/*
 * Application-modal wait dialog with one status line, fed through update by a worker and disposed
 * by the caller when the work ends.
 */
package de.zendemex.mtide.launcher.gui;

import de.zendemex.mtide.launcher.StatusSink;
import de.zendemex.mtide.launcher.components.Launcher;

import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that shows the status of a step the launcher waits for; the worker disposes it.
 */
public class ProgressDialog extends JDialog implements StatusSink {

	private static final long serialVersionUID = 1L;

	private final JLabel status = new JLabel(" ");

	public ProgressDialog(Launcher launcher, Window owner) {
		super(owner, "Please wait", ModalityType.APPLICATION_MODAL);
		// Closing is ignored, so only the caller's dispose ends it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		status.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		add(status);
		setSize(400, 100);
		setLocationRelativeTo(owner != null ? owner : launcher.getMainWindow());
	}

	@Override
	public void update(final String txt) {
		// update is called from the worker thread, so the label is changed on the event dispatch
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				status.setText(txt);
			}
		});
	}
}
