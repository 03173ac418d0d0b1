/*
 * Builds a modal About dialog from the launcher's title text plus the running Java version and
 * vendor, centred on its parent; the dialog listens to its own Ok button and disposes itself.
 */
package de.zendemex.mtide.launcher.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog with the launcher's name and the Java it runs on, closed by its Ok button.
 */
public class AboutDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	public AboutDialog(Frame parent) {
		// Modal, so setVisible(true) blocks the caller until the dialog is disposed.
		super(parent, Messages.getString("MainWindow.About"), true);
		// Wrapped in html so the br tags break the label into lines.
		JLabel text = new JLabel("<html>" + Messages.getString("MainWindow.TitleText") + "<br><br>Java "
				+ System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")</html>");
		text.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		add(text, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		JButton ok = new JButton("Ok");
		ok.addActionListener(this);
		buttons.add(ok);
		add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
