/*
 * Modal demo-mode dialog that thanks the user and says where to obtain a license; its Ok button
 * closes it.
 */
package de.zendemex.mtide.launcher.gui;

import de.zendemex.mtide.launcher.utils.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DemoThanksDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	private Box b = Box.createVerticalBox();
	private JButton okButton;

	/**
	 * Adds one horizontally centred label to the vertical box; an empty string gives a blank
	 * spacer line.
	 */
	private void line(String l) {
		JLabel lbl =  new JLabel(l);
		lbl.setAlignmentX(0.5f);
		b.add(lbl);
	}
	
	public DemoThanksDialog(JFrame parent) {
		super(parent, "Velora Launcher [DEMO MODE]", true); //$NON-NLS-1$
		
		// Glue above and below the text centres it vertically in the box.
		b.add(Box.createGlue());
		
		line("Thanks for trying the Velora Launcher!"); //$NON-NLS-1$
		line(""); //$NON-NLS-1$
		line("Go to http://velora.example to obtain your Launcher license."); //$NON-NLS-1$
		
		b.add(Box.createGlue());
		
		getContentPane().add(b, "Center"); //$NON-NLS-1$
		JPanel p2 = new JPanel();
		okButton = new JButton("Ok"); //$NON-NLS-1$
		p2.add(okButton);
		getContentPane().add(p2, "South"); //$NON-NLS-1$

		okButton.addActionListener(this);
		
		setSize(400, 150);
		if (parent != null) {
			// Centres the dialog over its parent; for example, a 1000x800 parent at (0,0) puts the
			// 400x150 dialog at (300,325).
			setBounds(parent.getX() + parent.getWidth() / 2 - getWidth() / 2, parent.getY() + parent.getHeight() / 2 - getHeight() / 2, getWidth(), getHeight());
		} else {
			Util.centerOnScreen(this);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the Ok button has this listener, so pressing it closes and disposes the dialog.
		dispose();
	}
}
