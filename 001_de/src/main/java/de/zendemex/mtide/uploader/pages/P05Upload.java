/*
 * Last wizard page, showing an upload status text and a progress bar on its own panel. Other code
 * reports progress through setProgress and setStatus, and each fetchData resets both to their
 * start values.
 */
package de.zendemex.mtide.uploader.pages;

import de.zendemex.mtide.share.swing.wizard.WizardPage;
import de.zendemex.mtide.uploader.UploadWizardData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class P05Upload implements WizardPage<UploadWizardData>, ActionListener {
	private JPanel panel = new JPanel();
	private JButton uploadButton = new JButton("Upload");
	private JLabel statusLabel = new JLabel("Press upload to start");
	/**
	 * Range 0–100 so setProgress can map a fraction to whole percent.
	 */
	private JProgressBar progressBar = new JProgressBar(0, 100);
	private WizardPage<UploadWizardData> prevPage = null;
		
	public P05Upload(WizardPage<UploadWizardData> prevPage) {
		this.prevPage = prevPage;
		
		GridBagConstraints c = new GridBagConstraints();
		
		panel.setLayout(new GridBagLayout());
		c.insets = new Insets(0, 100, 10, 100);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(statusLabel, c);
		panel.add(progressBar, c);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		final Object s = e.getSource();
		if (uploadButton == s) {
			
		}
	}
	
	/**
	 * Expects a fraction; the cast truncates, e.g. 0.425 shows 42.
	 */
	public void setProgress(final double progress) {
		progressBar.setValue((int)(progress*100));
		// Revalidate and repaint make the new value appear at once.
		panel.revalidate();
		panel.repaint();
	}
	
	public void setStatus(final String status) {
		statusLabel.setText(status);
		panel.revalidate();
		panel.repaint();
	}

	@Override
	public String getBigTitle() {
		return "Upload Data";
	}

	@Override
	public String getSmallTitle() {
		return "Upload the data of your application";
	}

	@Override
	public JPanel getContent() {		
		return panel;
	}

	@Override
	public void resetPage() {
		statusLabel.setText("Press upload to start");
		progressBar.setValue(0);
	}

	@Override
	public void validatePage() throws Exception {	
		System.out.println("Uploading");
	}

	@Override
	public void submitData(UploadWizardData data) {	
	}
	
	@Override
	public void fetchData(UploadWizardData data) {
		// Resetting on every entry means a second visit starts from the initial status.
		resetPage();
	}

	@Override
	public WizardPage<UploadWizardData> nextPage() {
		// Null means no page follows this one.
		return null;
	}

	@Override
	public WizardPage<UploadWizardData> previousPage() {
		return prevPage;
	}
}
