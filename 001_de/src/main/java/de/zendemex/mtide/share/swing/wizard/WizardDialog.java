package de.zendemex.mtide.share.swing.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Generic wizard dialog class.
 *
 */
public class WizardDialog<T extends WizardData> extends JDialog implements ActionListener {

	private static final long	serialVersionUID	= 1L;

	// swing components
	private JLabel				headerLabel		= new JLabel();
	// layout panels
	private JPanel				topPanel		= new JPanel();
	private JPanel				centerPanel		= new JPanel();
	private JPanel				bottomPanel		= new JPanel();

	// Buttons
	private JButton				backButton		= new JButton("<< Back");
	private JButton				nextButton		= new JButton("Next >>");
	private JButton				submitButton	= new JButton("Finish");
	private JButton				cancelButton	= new JButton("Cancel");

	// fonts
	private Font				font1			= new Font("Dialog", Font.PLAIN, 25);
	private Font				font2			= new Font("Dialog", Font.PLAIN, 10);

	// listener
	private List<WizardListener> listeners		= new LinkedList<>();

	// wizard specific data
	private T					dialogData		= null;
	private WizardPage<T>		frontPage		= null;
	private WizardPage<T>		activePage		= null;

	private JLabel titleSmallLabel = new JLabel();
	private JLabel titleBigLabel = new JLabel();

	/**
	 * Constructor.
	 *
	 * @param parent
	 *            The parent frame.
	 * @param data
	 *            The {@link WizardData} that takes the wizard entered
	 *            information.
	 * @param frontPage
	 *            The first page of the wizard.
	 */
	public WizardDialog(Frame parent, T data, WizardPage<T> frontPage) {
		super(parent);
		dialogData = data;
		this.frontPage = frontPage;
		activePage = frontPage;

		setSize(600, 600);
		setResizable(true);

		backButton.addActionListener(this);
		nextButton.addActionListener(this);
		submitButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// makeLayout() must run first: it creates the centerPanel layout that updateStates(),
		// called from resetWizad(), fills. data and frontPage must be non-null because
		// resetWizad() dereferences both.
		makeLayout();
		resetWizad();
	}

	/**
	 * Constructs the layout of the wizard dialog.
	 */
	private void makeLayout() {
		GridBagConstraints c = new GridBagConstraints();

		topPanel.setBackground(Color.WHITE);
		topPanel.setLayout(new GridBagLayout());

		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		titleBigLabel.setFont(font1);
		topPanel.add(titleBigLabel, c);

		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		// The icon label spans both title rows, so it sits to the right of the big and the small
		// title.
		c.gridheight = 2;
		c.weightx = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		topPanel.add(headerLabel, c);

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		titleSmallLabel.setFont(font2);
		topPanel.add(titleSmallLabel, c);

		c = new GridBagConstraints();
		bottomPanel.setLayout(new GridBagLayout());
		c.insets = new Insets(4, 4, 4, 4);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		// An empty filler panel with weightx 1 takes all the spare width, which pushes the four
		// buttons to the right edge.
		bottomPanel.add(new JPanel(), c);
		c.weightx = 0;
		backButton.setPreferredSize(new Dimension(100, 25));
		nextButton.setPreferredSize(new Dimension(100, 25));
		submitButton.setPreferredSize(new Dimension(100, 25));
		cancelButton.setPreferredSize(new Dimension(100, 25));
		bottomPanel.add(backButton, c);
		bottomPanel.add(nextButton, c);
		bottomPanel.add(submitButton, c);
		bottomPanel.add(cancelButton, c);

		// A 1x1 grid makes the page content fill the whole center area.
		centerPanel.setLayout(new GridLayout(1, 1));
		centerPanel.add(frontPage.getContent());

		setLayout(new GridBagLayout());
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(2, 2, 2, 2);
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weighty = 0;
		add(topPanel, c);
		add(new JSeparator(), c);
		// Only the center row gets vertical weight, so extra dialog height goes to the page and
		// not to the header or buttons.
		c.weighty = 1.0;
		add(centerPanel, c);
		c.weighty = 0;
		add(new JSeparator(), c);
		add(bottomPanel, c);
	}

	@Override
	public void setVisible(boolean visible) {
		// The wizard resets on every call, including setVisible(false). Hiding and re-showing
		// therefore always starts again from the front page with reset data.
		resetWizad();
		super.setVisible(visible);
	}

	/**
	 * Resets the wizard to its pre-starting state.
	 */
	public void resetWizad() {
		dialogData.reset();
		this.activePage = frontPage;
		activePage.resetPage();
		activePage.fetchData(dialogData);
		updateStates();
	}

	/**
	 * Skips to the final page of the wizard, as long as page validation allows it.
	 */
	public void fastForward() {
		try {
			// Each page is validated before it is left. The first page whose validation throws
			// becomes the stopping point, and the exception is dropped without any message. A
			// chain with no failures ends on the page whose nextPage() is null.
			while (activePage.nextPage() != null) {
				activePage.validatePage();
				activePage = activePage.nextPage();
			}
		} catch (Exception e) {
			
		}
		// Whichever page it stopped on is reset and then refilled from dialogData. Pages skipped
		// on the way never submit their data.
		activePage.resetPage();
		activePage.fetchData(dialogData);
		updateStates();
	}

	/**
	 * @return The active page.
	 */
	public WizardPage<T> getActivePage() {
		return activePage;
	}

	/**
	 * Sets an icon displayed in the top right corner of the window.
	 *
	 * @param icon
	 *            The icon to be displayed.
	 */
	public void setHeaderIcon(Icon icon) {
		headerLabel.setIcon(icon);
	}

	/**
	 * Sets the text of the finish button.
	 *
	 * @param text
	 *            The text for the finish button.
	 */
	public void setFinishButtonText(String text) {
		submitButton.setText(text);
	}

	/**
	 * Sets, if the finish button is visible or not.
	 *
	 * @param visible
	 *            The visibility of the finish button.
	 */
	public void setShowFinishButton(boolean visible) {
		submitButton.setVisible(visible);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// validate data?
		if (source == nextButton || source == submitButton) {
			try {
				activePage.validatePage();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(getContentPane(), ex.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}

		if (source == nextButton) {
			activePage.submitData(dialogData);
			WizardPage<T> newPage = activePage.nextPage();
			newPage.fetchData(dialogData);
			
			if (newPage != null) {
				activePage = newPage;
			}
		}

		if (source == backButton) {
			activePage.submitData(dialogData);
			WizardPage<T> newPage = activePage.previousPage();
			newPage.fetchData(dialogData);
			
			if (newPage != null) {
				activePage = newPage;
			}
		}

		if (source == nextButton || source == backButton) {
			centerPanel.removeAll();
			centerPanel.add(activePage.getContent());
		}

		// Cancel only notifies listeners. Closing or hiding the dialog is left to them.
		if (source == cancelButton) {
			fireDialogCancelled();
		}

		if (source == submitButton) {
			activePage.submitData(dialogData);
			fireDialogFinished();
		}

		updateStates();
	}

	/**
	 * Updates buttons of the wizard.
	 */
	private void updateStates() {
		backButton.setEnabled(activePage.previousPage() != null);
		nextButton.setEnabled(activePage.nextPage() != null);
		// Finish is enabled either when the data reports ready, which allows finishing early, or
		// on the last page.
		submitButton.setEnabled(dialogData.isReady() || activePage.nextPage() == null);
		
		titleBigLabel.setText(activePage.getBigTitle());
		// The two leading spaces indent the subtitle relative to the big title.
		titleSmallLabel.setText("  " + activePage.getSmallTitle());
		
		centerPanel.removeAll();
		centerPanel.add(activePage.getContent());
		centerPanel.revalidate();
		centerPanel.repaint();
	}

	/**
	 * Notifies all Listener of a dialog completion.
	 */
	public void fireDialogFinished() {
		Iterator<WizardListener> iter = listeners.iterator();
		WizardListener li;
		
		// Listeners are notified in registration order. Adding or removing a listener from inside
		// a callback would break this iteration.
		while (iter.hasNext()) {
			li = iter.next();
			li.finished();
		}
	}

	/**
	 * Notifies all Listener of a canceled dialog.
	 */
	public void fireDialogCancelled() {
		Iterator<WizardListener> iter = listeners.iterator();
		WizardListener li;
		
		while (iter.hasNext()) {
			li = iter.next();
			li.cancelled();
		}
	}

	/**
	 * Adds a new listener for wizard events.
	 *
	 * @param listener
	 *            The WizardListner to be added to the event listener list.
	 * @return true, if the listener was added.
	 */
	public boolean addWizardListener(WizardListener listener) {
		// Duplicates are not checked, so a listener added twice is notified twice. Removal drops
		// only one occurrence.
		return listeners.add(listener);
	}

	/**
	 * Removes a listener from the wizard event listener list.
	 *
	 * @param listener
	 *            The WizardListener to be removed.
	 * @return true, if the listener was removed.
	 */
	public boolean removeWizardListener(WizardListener listener) {
		return listeners.remove(listener);
	}

}
