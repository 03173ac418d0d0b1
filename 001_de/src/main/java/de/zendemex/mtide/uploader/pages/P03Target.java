package de.zendemex.mtide.uploader.pages;

import de.zendemex.mtide.share.swing.FileTreePanel;
import de.zendemex.mtide.share.swing.IgnoredFilesFilter;
import de.zendemex.mtide.share.swing.wizard.WizardPage;
import de.zendemex.mtide.uploader.TargetPreset;
import de.zendemex.mtide.uploader.UploadUtility;
import de.zendemex.mtide.uploader.UploadWizardData;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * This is the third page of the upload wizard.
 *
 * It enables the user to customize the start-up process.<br>
 *
 * The look of this panel depends on the given preset.<br>
 *
 * The controls turn invisible, if they are not needed for the given target
 * preset. <br>
 *
 * This way, it is guaranteed, that there are no wrong or obsolete parameters
 * defined.
 *
 */
public class P03Target implements WizardPage<UploadWizardData>, TreeSelectionListener
{
	
	// command line arguments
	private List<String>					arguments		= new LinkedList<String>();
	
	// the selected folder on disk
	private File							rootFolder		= new File( "." );
	
	/**
	 * Custom until fetchData calls setPreset. valueChanged reads it to decide whether to
	 * regenerate the arguments.
	 */
	private TargetPreset					preset			= TargetPreset.Custom;
	
	// the previous wizard page
	private WizardPage<UploadWizardData>	previousPage	= null;
	
	// all widgets
	private JPanel		panel			= new JPanel();
	private JLabel		executableLabel	= new JLabel( "Executable" );
	private JLabel		argsLabel		= new JLabel( "Execution Arguments" );
	private JLabel		startupFileLabel	= new JLabel( "Startup File" );
	private JLabel		appFolderLabel	= new JLabel( "Application Folder" );
	
	private JTextField	executableField	= new JTextField();
	private JTextField 	appFolderField	= new JTextField("app/");
	private FilenameFilter	ignoreFilter   	= new IgnoredFilesFilter(UploadUtility.fileBlackList);
	/**
	 * Starts on the working directory; fetchData points it at the real root.
	 */
	private FileTreePanel	treePanel		= new FileTreePanel( new File(".") , ignoreFilter );
	private JTable		argsTable		= new JTable();
	
	// enables us to scroller the table and the tree
	private JScrollPane	treeScroller		= new JScrollPane( treePanel );
	private JScrollPane	argsTableScroller	= new JScrollPane( argsTable );
	
	// reference to the next page
	private P04DataAndMedia	dataAndMediaPage	= new P04DataAndMedia( this );
	
	
	
	/**
	 * This table model shows all arguments and a blank row at the end to enable
	 * adding new arguments. <br>
	 * The argument that is edited within the blank row is added, otherwise the
	 * row is just ignored. <br>
	 *
	 */
	private class ArgsModel extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;
		
		@Override
		public int getColumnCount()
		{
			return 1;
		}
		
		
		@Override
		public String getColumnName( int column )
		{
			return "Argument";
		}
		
		
		@Override
		public int getRowCount()
		{
			// always with "+1" for the editing row at the end
			return arguments.size() + 1;
		}
		
		
		@Override
		public Object getValueAt( int row, int column )
		{
			// Rows at or past the list size are the blank editing row.
			if (row >= arguments.size()) {
				// empty string within the editing row
				return "";
			}
			
			return arguments.get( row );
		}
		
		
		@Override
		public void setValueAt( Object aValue, int row, int column )
		{
			if (!( aValue instanceof String )) {
				return;
			}
			
			String str = ( (String) aValue ).trim();
			
			// add a new the argument
			if (row >= arguments.size() && !str.isEmpty()) {
				// A non-empty entry in the blank row appends. An empty one there matches neither
				// branch and is dropped.
				arguments.add( str );
			} else
			// replace a current argument
				if (row < arguments.size() || !str.isEmpty()) {
					// Clearing an existing row removes it, and later arguments move up one row.
					if (str.isEmpty())
					{
						// delete an row
						arguments.remove( row );
					} else
					{
						// else just edit
						arguments.set( row, str );
					}
				}
			
			argsTable.revalidate();
		}
	}
	
	
	/**
	 * Gets the selected file from the tree and adds the arguments to the args
	 * list, according to the selected {@link TargetPreset}.
	 *
	 * @param e
	 */
	@Override
	public void valueChanged( TreeSelectionEvent e )
	{
		File f = (File) e.getPath().getLastPathComponent();
		URI rootUri = rootFolder.toURI();
		URI fileUri = f.toURI();
		// Path relative to the root, e.g. root C:/show/ and file C:/show/scenes/main.vpr give
		// scenes/main.vpr. A file outside the root comes back unchanged.
		URI relURI = rootUri.relativize( fileUri );
		
		// get the user selected application folder
		URI appFolder = parseAppFolder();
		
		// Backslashes because the arguments form a Windows command line. E.g. "app/" and
		// "scenes/main.vpr" give "#InstallDir#\app\scenes\main.vpr". parseAppFolder supplies the
		// trailing separator joining the two parts.
		String appFolderString = appFolder.toString().replace('/', '\\');
		String winStartupFile = relURI.toString().replace( '/', '\\' );
		
		// Only Ventuz and VVVV regenerate the arguments. For Custom, a tree click leaves the
		// user's list as it is.
		switch (preset)
		{
			case Ventuz:
				// Drops earlier generated or user-edited arguments, so each click yields exactly
				// one set.
				arguments.clear();
				
				// starting Ventuz Presenter with the given vpr (relative to app root)
				arguments.add( "#InstallDir#\\" + appFolderString + winStartupFile );
				break;
				
			case VVVV:
				arguments.clear();
				
				// starting vvvv with the given v4p (relative to app root)
				arguments.add( "/shutup" );
				// The two switches must precede the path, in this order.
				arguments.add( "/o" );
				arguments.add( "#InstallDir#\\" + appFolderString + winStartupFile );
				break;
				
			case Custom:
			default:
				break;
		}
		
		update();
	}
	
	
	/**
	 * Updates the arguments table
	 */
	public void update()
	{
		// A fresh model reads the arguments field directly, so the table follows whichever list
		// that field currently holds.
		argsTable.setModel( new ArgsModel() );
	}
	
	
	/**
	 * Sets the preset an prepares the view to show the needed controls
	 *
	 * @param preset
	 */
	public void setPreset( TargetPreset preset )
	{
		// Assigned before the switch, so a tree selection made inside it already sees the new
		// preset in valueChanged.
		this.preset = preset;
		
		// Custom wipes the arguments and executable for manual entry. The presets fill in the
		// executable and hide every control whose value they generate.
		switch (preset)
		{
			case Custom:
				arguments.clear();
				executableField.setText( "" );
				executableField.setVisible( true );
				executableLabel.setVisible( true );
				appFolderField.setVisible( true );
				appFolderLabel.setVisible( true );
				argsLabel.setVisible( true );
				argsTableScroller.setVisible( true );
				break;
			
			case Ventuz:
				executableLabel.setVisible( false );
				executableField.setVisible( false );
				executableField.setText( "VentuzPresenter.exe" );
				List<File> vzpFiles = UploadUtility.findFile( ".vpr", rootFolder );
				if (!vzpFiles.isEmpty())
				{
					treePanel.setSelectedFile( vzpFiles.get( 0 ) );
				}
				appFolderField.setVisible( false );
				appFolderLabel.setVisible( false );
				argsLabel.setVisible( false );
				argsTableScroller.setVisible( false );
				break;
			
			case VVVV:
				executableLabel.setVisible( false );
				executableField.setVisible( false );
				executableField.setText( "vvvv.exe" );
				List<File> v4pFiles = UploadUtility.findFile( ".v4p", rootFolder );
				if (!v4pFiles.isEmpty())
				{
					treePanel.setSelectedFile( v4pFiles.get( 0 ) );
				}
				appFolderField.setVisible( false );
				appFolderLabel.setVisible( false );
				argsLabel.setVisible( false );
				argsTableScroller.setVisible( false );
				break;
			default:
		}
	}
	
	/**
	 * @return the content of the text field
	 */
	public URI parseAppFolder(){
		String appFolder = appFolderField.getText();
    	// Ensures a trailing separator so folder and startup file join as a path; e.g. "app"
    	// becomes "app/", while "app\" stays.
    	if (!appFolder.endsWith( "/" ) && !appFolder.endsWith( "\\" )) {
    		// make sure the folder ends with a separator
    		appFolder += "/";
    	}
    	try
		{
			// Text that is no valid URI, e.g. "my app/" with its space, falls back to "./".
			return new URI(appFolder);
		} catch (Throwable t)
		{
			///if the current appFolderField.getText() is invalid
			return URI.create( "./" );
		}
	}
	
	
	/**
	 * The constructor builds all the controls and creates the layout
	 *
	 * @param prevPage
	 */
	public P03Target( WizardPage<UploadWizardData> prevPage )
	{
		this.previousPage = prevPage;
		panel.setLayout( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.insets = new Insets( 2, 50, 10, 2 );
		panel.add( executableLabel, c );
		
		c.weightx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets( 2, 10, 10, 50 );
		panel.add( executableField, c );
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets( 2, 50, 10, 2 );
		panel.add( startupFileLabel, c );
		
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets( 2, 50, 10, 50 );
		panel.add( treeScroller, c );
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.insets = new Insets( 2, 50, 10, 2 );
		panel.add( appFolderLabel, c );
		
		c.weightx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets( 2, 10, 10, 50 );
		panel.add( appFolderField, c );
		
		
		c.insets = new Insets( 2, 50, 10, 2 );
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		panel.add( argsLabel, c );
		
		c.weightx = 1;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets( 2, 50, 10, 50 );
		panel.add( argsTableScroller, c );
		
		// handling selection of a new file as a trigger, to create the new arguments
		treePanel.addTreeSelectionListener( this );
		
		// even if the table and the tree have a minimum size, the preferred size must be very small
		argsTableScroller.setPreferredSize( new Dimension(10,10) );
		treeScroller.setPreferredSize( new Dimension(10,10) );
		
	}
	
	
	@Override
	public String getBigTitle()
	{
		return "Application Definition";
	}
	
	
	@Override
	public String getSmallTitle()
	{
		return "Define the start-up file and parameters of your application";
	}
	
	
	@Override
	public JPanel getContent()
	{
		return panel;
	}
	
	
	@Override
	public void resetPage()
	{
		executableField.setText( "" );
		arguments.clear();
	}
	
	
	@Override
	public void validatePage() throws Exception
	{
		// Only the executable is required; the argument list may be empty.
		if (executableField.getText().trim().isEmpty()) {
			throw new RuntimeException( "No executable given" );
		}
	}
	
	
	@Override
	public void submitData( UploadWizardData data )
	{
		// Hands over this page's list itself, not a copy, so later edits on this page also show up
		// in data.
		data.execArguments = arguments;
		data.executable = executableField.getText().trim();
		data.appFolder = parseAppFolder();
	}
	
	
	@Override
	public void fetchData( UploadWizardData data )
	{
		// The tree is moved to the new root before setPreset searches it for start-up files.
		this.rootFolder = new File(data.rootFolder);
		this.treePanel.setDirectory( this.rootFolder );
		
		// Copied, so table edits reach the wizard data only through submitData.
		this.arguments = new LinkedList<String>(data.execArguments);
		this.argsTable.setModel( new ArgsModel() );
		this.executableField.setText( data.executable );
		this.appFolderField.setText( data.appFolder != null ? data.appFolder.toString() : data.targetId );
		
		// Runs last, so the preset overrides the executable just loaded, and Custom also clears
		// the loaded arguments.
		setPreset( data.preset );
	}
	
	
	@Override
	public WizardPage<UploadWizardData> nextPage()
	{
		return dataAndMediaPage;
	}
	
	
	@Override
	public WizardPage<UploadWizardData> previousPage()
	{
		return previousPage;
	}
	
}
