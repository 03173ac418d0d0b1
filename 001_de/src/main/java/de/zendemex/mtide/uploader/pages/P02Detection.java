/*
 * Guesses which runtime the chosen application targets by scanning the files under the root
 * folder. It shows the guess in a combo box that the user can change. Each time fetchData runs, it
 * rereads the root folder from the wizard data and repeats the detection. submitData then passes
 * the combo's current preset to the wizard data for the target page that follows.
 */
package de.zendemex.mtide.uploader.pages;

import de.zendemex.mtide.share.swing.wizard.WizardPage;
import de.zendemex.mtide.uploader.TargetPreset;
import de.zendemex.mtide.uploader.UploadUtility;
import de.zendemex.mtide.uploader.UploadWizardData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class P02Detection extends JPanel implements WizardPage<UploadWizardData> {
	
	private static final long serialVersionUID = 1L;
	private WizardPage<UploadWizardData> prevPage = null;
	/**
	 * Created once with this page as its predecessor, so back navigation from the target page
	 * returns to this instance.
	 */
	private P03Target targetPage = new P03Target( this );
	private File root = null;
	private JComboBox<TargetPreset> presetCombo = new JComboBox<TargetPreset>( TargetPreset.values() );
	private JLabel presetLabel = new JLabel( "Detected Runtime Preset" );
	
	
	public P02Detection( WizardPage<UploadWizardData> prevPage ) {
		this.prevPage = prevPage;
		setLayout( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		
		c.weightx = 0; c.gridwidth = GridBagConstraints.RELATIVE; c.insets = new Insets( 2, 50, 10, 2 );
		add( presetLabel, c );
		
		c.weightx = 0; c.gridwidth = GridBagConstraints.REMAINDER; c.insets = new Insets( 2, 10, 10, 50 );
		add( presetCombo, c );
	}
	
	/**
	 * The first file in list order that ends in .vpr or .v4p decides the preset. For example,
	 * a.v4p listed before b.vpr gives VVVV. With no match, the preset falls back to Custom, so a
	 * selection is always made.
	 */
	private void detect() {
		List<File> allFiles = new LinkedList<File>();
		UploadUtility.listAll( root, allFiles );
		for (File f : allFiles)
		{
			// Lower-casing makes the match case-insensitive, so Show.VPR also counts.
			if (f.getName().toLowerCase().endsWith( ".vpr" )) {
				presetCombo.setSelectedItem( TargetPreset.Ventuz );
				return;
			} else
			if (f.getName().toLowerCase().endsWith( ".v4p" )) {
				presetCombo.setSelectedItem( TargetPreset.VVVV );
				return;
			}
		}
		
		presetCombo.setSelectedItem( TargetPreset.Custom );
	}
	
	@Override
	public String getBigTitle() {
		return "Runtime Detection";
	}

	
	@Override
	public String getSmallTitle() {
		return "Choose a runtime preset";
	}

	
	@Override
	public JPanel getContent() {
		return this;
	}

	
	@Override
	public void resetPage() {};

	
	@Override
	public void validatePage() throws Exception {}

	
	@Override
	public void submitData( UploadWizardData data ) {
		// The cast is needed because getSelectedItem returns Object; the combo is filled only with
		// TargetPreset values.
		data.preset = (TargetPreset) presetCombo.getSelectedItem();
	}

	
	@Override
	public void fetchData( UploadWizardData data ) {
		// get a working directory
		root = new File( data.rootFolder );
		presetCombo.setSelectedItem( data.preset );
		// Runs after the root is set; since detect always selects an item, the combo shows a fresh
		// guess each time this page is entered.
		detect();
	}

	
	@Override
	public WizardPage<UploadWizardData> nextPage() {
		return targetPage;
	}

	
	@Override
	public WizardPage<UploadWizardData> previousPage() {
		return prevPage;
	}

}
