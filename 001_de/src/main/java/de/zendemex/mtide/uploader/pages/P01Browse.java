/*
 * Lets the user pick the application's root directory in a wizard step and passes it on as a URI.
 * The browse button opens a chooser that accepts only directories. An approved choice is shown in
 * the read-only text field and saved in the user preferences. fetchData preselects the folder
 * already held in the wizard data, else the last saved one, else the user's home directory.
 * validatePage and submitData read the chooser's selection, not the text field.
 */
package de.zendemex.mtide.uploader.pages;

import de.zendemex.mtide.share.swing.wizard.WizardPage;
import de.zendemex.mtide.uploader.UploadWizardData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class P01Browse implements WizardPage<UploadWizardData>, ActionListener {
	
	private JPanel panel = new JPanel(); 
	private JButton browseButton = new JButton( "..." );
	private JTextField folderField = new JTextField();
	private JFileChooser chooser = new JFileChooser();
	private JLabel rootLabel = new JLabel("Application root directory");
	/**
	 * Built once with this page as its predecessor, so going back from the detection page returns
	 * to this instance.
	 */
	private P02Detection detectionPage = new P02Detection( this );
	
	/**
	 * Preference key under this package's user node; its value persists across runs, so the last
	 * folder picked comes back in later sessions.
	 */
	private final String LAST_SELECTED_FOLDER_KEY = "LAST_SELECTED_FOLDER_KEY";
	private Preferences prefs = Preferences.userNodeForPackage( P01Browse.class );
	
	public P01Browse() {
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.setLayout( new GridBagLayout() );
		
		c.weightx = 1; c.gridwidth = GridBagConstraints.REMAINDER; c.insets = new Insets( 2, 50, 10, 2 );
		panel.add( rootLabel, c );
		
		c.weightx = 1; c.gridwidth = GridBagConstraints.RELATIVE; c.insets = new Insets( 2, 50, 2, 2 );
		panel.add( folderField, c );
		// Read-only, so the shown path changes only through the chooser, fetchData or resetPage.
		folderField.setEditable( false );
		
		// A weight of zero keeps the button at its natural width, while the field, with a weight
		// of one, takes the rest of the row.
		c.weightx = 0; c.gridwidth = GridBagConstraints.REMAINDER; c.insets = new Insets( 2, 2, 2, 50 );
		panel.add( browseButton, c );
		browseButton.addActionListener( this );
		
		chooser.setAcceptAllFileFilterUsed( false );
		chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
		chooser.setDialogType( JFileChooser.OPEN_DIALOG );
		chooser.setDialogTitle( "Choose Application Folder" );
		chooser.setApproveButtonText( "Select" );
		chooser.setMultiSelectionEnabled( false );
		// With the accept-all filter switched off, this directories-only filter is the only one
		// offered.
		chooser.addChoosableFileFilter( new FileFilter() {
			@Override
			public boolean accept( File f ) {
				return f.isDirectory(); 
			}
			
			@Override
			public String getDescription() {
				return "Application Root Folder";
			}
			
			@Override
			public String toString() {
				return getDescription();
			}
		});
	}
	
	@Override
	public void actionPerformed( ActionEvent e ) {
		Window w = SwingUtilities.getWindowAncestor( panel );
		// Browsing inside a dialog that is then cancelled can move the chooser's selection;
		// restoring it keeps the earlier folder for validatePage and submitData.
		File previous = chooser.getSelectedFile();
		if (chooser.showOpenDialog( w ) != JFileChooser.APPROVE_OPTION) {
			chooser.setSelectedFile( previous );
			return;
		}
		chooser.setVisible( true );
		
		File f = chooser.getSelectedFile();
		if (f != null) {
			folderField.setText( f.getAbsolutePath() );
			prefs.put( LAST_SELECTED_FOLDER_KEY, f.getAbsolutePath() );
		}
	}
	
	@Override
	public String getBigTitle() {
		return "Upload Application";
	}
	
	
	@Override
	public String getSmallTitle() {
		return "Select your source folder";
	}
	
	
	@Override
	public JPanel getContent() {
		return panel;
	}
	
	
	@Override
	public void resetPage() {
		// Clears only the displayed text; the chooser's selection, which validation and submission
		// read, is left as it was.
		folderField.setText( "" );
	}
	
	
	@Override
	public void validatePage() throws Exception {
		System.out.println( "P01Browse.validatePage()" );
		if (chooser.getSelectedFile() == null) {
			throw new RuntimeException( "No application folder selected" );
		}
		
		if (!chooser.getSelectedFile().isDirectory()) {
			throw new RuntimeException( "The selected application folder is no directory" );
		}
	}
	
	
	@Override
	public void submitData( UploadWizardData data ) {
		System.out.println( "P01Browse.submitData()" );
		// Relies on validatePage having passed; with no selection, this line would throw.
		data.rootFolder = chooser.getSelectedFile().toURI();
	}

	
	@Override
	public void fetchData( UploadWizardData data ) {
		System.out.println( "P01Browse.fetchData()" );
		
		File root = null;
		if (data.rootFolder != null)
			root = new File( data.rootFolder );
		else {
			// just use the last saved folder as default folder
			final String userHome = System.getProperty("user.home");
			// Falls back to the home directory when no folder has been saved yet.
			String prefsFolder = prefs.get( LAST_SELECTED_FOLDER_KEY, userHome );
			root = new File( prefsFolder );
		}
		chooser.setSelectedFile( root );
		folderField.setText( root.toString() );
	}
	
	
	@Override
	public WizardPage<UploadWizardData> nextPage() {
		return detectionPage;
	}
	
	
	@Override
	public WizardPage<UploadWizardData> previousPage() {
		// Null marks this as the first page, with nothing to go back to.
		return null;
	}
	
}
