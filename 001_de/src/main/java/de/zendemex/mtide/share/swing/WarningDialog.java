package de.zendemex.mtide.share.swing;

import de.zendemex.mtide.MTIDETranslations;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;

/**
 * A simple warning dialog with title and OK button.
 */
public class WarningDialog extends InternalDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	private JLabel warningLabel = new JLabel();
	/**
	 * Button text and border title come from the translation keys WarningDialog.0 and
	 * WarningDialog.1.
	 */
	private JButton okButton = new JButton(MTIDETranslations.getString("WarningDialog.0")); //$NON-NLS-1$
	
	public WarningDialog(JRootPane rootPane) {
		super(rootPane);
		makeLayout();
	}
	
	public WarningDialog(JRootPane rootPane, String text) {
		this(rootPane);
		warningLabel.setText(text);
	}
	
	private void makeLayout() {
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(MTIDETranslations.getString("WarningDialog.1"))); //$NON-NLS-1$
		
		GridBagConstraints c = new GridBagConstraints();
		// REMAINDER puts each component on its own row, so the label sits above the button, with
		// 10-pixel insets on every side.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(10, 10, 10, 10);
		
		add(warningLabel, c);
		add(okButton, c);
		
		okButton.addActionListener(this);
	}
	
	/**
	 * OK only hides the dialog, so the same instance can be shown again after setText.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		setVisible(false);
	}
	
	public void setText(String text) {
		warningLabel.setText(text);
	}
	
	/**
	 * Manual test entry point. The frame is made visible before the dialog is shown on its root
	 * pane.
	 */
	public static void main(String [] args) {
		JFrame f = new JFrame("Warning Dialog Test"); //$NON-NLS-1$
		f.setSize(800, 600);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
		WarningDialog wd = new WarningDialog(f.getRootPane());
		wd.setText("This is a test warning message, please don't ignore its message!"); //$NON-NLS-1$
		wd.setVisible(true);
	}
	
}
