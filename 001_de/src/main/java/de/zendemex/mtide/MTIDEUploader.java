/*
 * Runs a file-upload wizard inside a browser applet. init hands run to the event thread, which
 * reads applet parameters into the properties map, sets up the environment, builds the context and
 * embeds the wizard's content pane. When the wizard finishes on its upload page, the size of the
 * chosen root folder is checked against a limit and an UploadProcess is started. The process's
 * listener callbacks update the progress page and notify the hosting page through javascript:
 * URLs. The uploadProcess field is the shared state that marks a running upload, and the finish,
 * cancel and failure callbacks all reset it to null.
 */
package de.zendemex.mtide;

import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.context.ContextFactory;
import de.zendemex.mtide.context.data.UploadService;
import de.zendemex.mtide.share.swing.wizard.WizardDialog;
import de.zendemex.mtide.share.swing.wizard.WizardListener;
import de.zendemex.mtide.template.binding.LangText;
import de.zendemex.mtide.uploader.UploadProcess;
import de.zendemex.mtide.uploader.UploadProcessListener;
import de.zendemex.mtide.uploader.UploadWizardData;
import de.zendemex.mtide.uploader.pages.P01Browse;
import de.zendemex.mtide.uploader.pages.P05Upload;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

public class MTIDEUploader extends JApplet implements Runnable, WizardListener, UploadProcessListener {
	
	private static final String KEY_UPLOADER_TARGET_ID = "jnlp.mtide.uploader.targetid";
	private static final String KEY_UPLOADER_TARGET_LANGUAGE_CODES = "jnlp.mtide.uploader.targetlangcodes";
	private static final String KEY_UPLOADER_TARGET_NAME = "jnlp.mtide.uploader.targetname";

	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes; finished asks for confirmation only when the estimate is
	 * strictly above this.
	 */
	private static final long UPLOAD_SIZE_WARNING_LIMIT = 5 * 1024 * 1024; // 5 MB
	
	static {
		// Runs once at class load, before instance fields such as the wizard are built, so the
		// look and feel and the white backgrounds and bold label font below are already in the UI
		// defaults when those components are created.
		MTIDEEnvironment.setMacApplicationIcon( MTIDEEnvironment.easireLogo );

		// initialize L&F
		MTIDEEnvironment.loadLookAndfeel();
		
		// and some overrides
		UIDefaults uid = UIManager.getDefaults();
		
		uid.put( "Panel.background", new ColorUIResource( 0xFFFFFF ) );
		uid.put( "OptionPane.background", new ColorUIResource( 0xFFFFFF) );
		uid.put( "ToolBar.background", new ColorUIResource( 0xFFFFFF) );
		
		uid.put( "Label.font", new FontUIResource("Default", Font.BOLD, 12 ) );
	}

	private static final Logger log = Logger.getLogger( MTIDEUploader.class.getName() );		 

	private static final long serialVersionUID = -7967621788412041155L;
	
	/**
	 * Parameter values keyed by parameter name, in the order they were read. parseParameters fills
	 * it, and it is then handed to MTIDEEnvironment.setup and ContextFactory. A parameter that is
	 * not set gets no entry.
	 */
	private Map<String, String > properties = new LinkedHashMap<String, String>();
	
	/**
	 * Stays null if ContextFactory throws, because createContext only logs that case.
	 */
	private Context context = null;
	
	/**
	 * The same object is given to the wizard and later to UploadProcess; parseParameters writes
	 * the target id and names into it, and finished reads its rootFolder.
	 */
	private UploadWizardData data = new UploadWizardData();
	private P01Browse frontPage = new P01Browse();
	private WizardDialog<UploadWizardData> wizard = new WizardDialog<UploadWizardData>( null, data, frontPage );
	
	/**
	 * Non-null while an upload is in progress, and doUpload refuses to start a second one. Cleared
	 * on completion, cancel or failure. It is volatile because listener callbacks read and write it
	 * as well as the wizard handlers.
	 */
	private volatile UploadProcess uploadProcess = null;
	/**
	 * Set in finished just before doUpload, so the progress callbacks have a page to update;
	 * uploadProgress skips updates while it is null.
	 */
	private P05Upload uploadProgressPage = null;
	
	/* (non-Javadoc)
	 * @see javax.swing.JApplet#init()
	 */
	@Override
	public void init() {
		super.init();

		// invokeAndWait runs run on the event dispatch thread and blocks until it returns, so the
		// UI is built before init ends. Any failure, including one thrown inside run, is only
		// printed.
		try {
			EventQueue.invokeAndWait( this );
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Order matters: setup and createContext both read the properties map that parseParameters
		// fills.
		parseParameters();
		MTIDEEnvironment.setup( this.properties );

		
		createContext();
		
		setLayout( new GridLayout() );
		add( wizard.getContentPane() );
		wizard.setShowFinishButton( true );
		wizard.setFinishButtonText( "Upload" );
		// From here on, the wizard's cancel and finish events reach cancelled and finished on this
		// object.
		wizard.addWizardListener( this );
	}

	
	/* (non-Javadoc)
	 * @see de.zendemex.mtide.share.swing.wizard.WizardListener#cancelled()
	 */
	@Override
	public void cancelled() {
		System.out.println( "upload cancelled" );
		// With no running upload the cancel callback is called directly, so the hosting page is
		// notified either way. Otherwise, notification is left to the process's own callbacks.
		wizard.resetWizad();
		if ( uploadProcess != null )
			uploadProcess.cancelUpload();
		else
			uploadCancelled();
	}

	/**
	 * Sums file lengths recursively: a file counts its length, a directory counts the sum of its
	 * children, and anything else, such as a missing path, counts 0. For example, a folder holding
	 * 3 MB plus a subfolder holding 4 MB gives 7 MB, which is above the warning limit.
	 */
	private long estimateUploadSize( File root ) {
	
		if ( root.isFile() )
			return root.length();
		if ( root.isDirectory() ) {
			File[] subFiles = root.listFiles();
			
			long size = 0;
			
			for (File f : subFiles) {
				size += estimateUploadSize( f );
			}
			
			return size;		
		}
		
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see de.zendemex.mtide.share.swing.wizard.WizardListener#finished()
	 */
	@Override
	public void finished() {
		System.out.println( "wizard finished" );
		// fastForward moves the wizard as far as it will go. The upload proceeds only if that ends
		// on the upload page; otherwise finishing does nothing.
		wizard.fastForward();
		if ( ! (wizard.getActivePage() instanceof P05Upload ) )
			return;
		
		try {
			File root = new File( data.rootFolder );
			long size = estimateUploadSize( root );
			if ( size > UPLOAD_SIZE_WARNING_LIMIT ) {
				int option = JOptionPane.showConfirmDialog( 
						getContentPane(), "You are about to upload more than 5 MB of data. Really upload?", "Warning", JOptionPane.OK_CANCEL_OPTION );
				if ( option != JOptionPane.OK_OPTION )
					return;
			}
			
			// The progress page must be recorded before the process starts, since its callbacks
			// write to it.
			uploadProgressPage = (P05Upload) wizard.getActivePage();
			doUpload();
		} catch (Exception exc ) {
			// Any failure here, including a ContextException from doUpload, is shown as a warning
			// and the wizard stays where it is.
			JOptionPane.showMessageDialog( getContentPane(), exc.getMessage(),  "Warning", JOptionPane.WARNING_MESSAGE );
		}
	}

	private void doUpload() throws ContextException {
			
		// upload
			
		UploadService uploader = context.getUploadService();
		
		if ( uploadProcess != null ) {
			JOptionPane.showMessageDialog( getContentPane(), "There is already an upload process running, please cancel it first.",  "Warning", JOptionPane.WARNING_MESSAGE );
			return;
		}

		// The listener is registered before start, so no callback from the process can be missed.
		uploadProcess = new UploadProcess( data, uploader );
		uploadProcess.addUploadProcessListener( this );
		
		uploadProcess.start();
	}
	
	/**
	 * Copies one applet parameter into the map and echoes it to standard output. A missing
	 * parameter leaves the map untouched, which is why later code tests containsKey or null.
	 */
	private void readProperty( String key, Map<String, String> properties ) {
		String value = getParameter( key );
		if ( value == null ) {
			System.out.println( key + ": not set" );
			return;
		}
			
		System.out.println( key + "=\"" + value + "\"" );
		properties.put( key, value );
	}
	
	private void parseParameters() {
		System.out.println( "\nParameters ------------------------------" );
		
		readProperty( "jnlp.lesscms.root", properties );
		readProperty( "jnlp.lesscms.apisecret", properties );

		readProperty( "jnlp.mtide.context.projectid", properties );
		readProperty( "jnlp.mtide.context.projectname", properties );
		readProperty( "jnlp.mtide.context.class", properties );

		readProperty( "jnlp.mtide.lang", properties );

		readProperty( KEY_UPLOADER_TARGET_ID, properties );
		readProperty( KEY_UPLOADER_TARGET_LANGUAGE_CODES, properties );
		
		// and now parse target language codes
		if ( properties.containsKey( KEY_UPLOADER_TARGET_LANGUAGE_CODES ) ) {
			String codes = properties.get( KEY_UPLOADER_TARGET_LANGUAGE_CODES );
			// Codes are read as two-character pairs. With an odd length the warning is logged and
			// the last character is ignored; for example, "DEENF" yields only DE and EN.
			if ( codes.length() % 2 != 0 ) 
				log.warning( "invalid lang codes in " + KEY_UPLOADER_TARGET_LANGUAGE_CODES +
						", syntax: DEENFR" );
			
			for ( int i = 0; i < codes.length() / 2; i++ ) {
				String code = codes.substring( i * 2, i * 2 + 2 );
				
				// now read the target name
				String key = KEY_UPLOADER_TARGET_NAME + "." + code;
				readProperty( key, properties );
				
				String name = properties.get( key );
				if ( name == null ) 
					log.warning( "no target name found for given language code " + code );
				else {
					LangText langName = new LangText();
					langName.setLang( code );
					langName.setValue( name );
						
					data.targetNames.add( langName );
				}
			}
		}
		
		// override default id with parameter id
		if ( properties.containsKey( KEY_UPLOADER_TARGET_ID ) ) {		
			// Without this parameter, data keeps the targetId it was constructed with.
			data.targetId = properties.get( KEY_UPLOADER_TARGET_ID );
		} else
			log.warning( "no target id given using default id " + data.targetId );
		

		System.out.println( "-------------------------------------------" );
	}

	private void createContext() {
		try {
			this.context = ContextFactory.createContext( this.properties );
		} catch (ContextException e) {
			log.severe( "cannot create context for MTIDE designer" );
		}	
	}



	/* (non-Javadoc)
	 * @see de.zendemex.mtide.uploader.UploadProcessListener#uploadFinished()
	 */
	@Override
	public void uploadFinished() {
		// Cleared first so that a new upload can start. Then the page is set to full progress, and
		// the hosting page's uploadFinished script function is called through the applet context;
		// a failure there is only logged.
		uploadProcess = null;
		uploadProgressPage.setProgress( 1.0 );
		uploadProgressPage.setStatus( "Upload successful" );

		try {
			URL setStatusURL = new URL( "javascript:uploadFinished()" );
			getAppletContext().showDocument( setStatusURL );
		} catch (Exception exc) {
			log.warning( exc.toString() );
		}
		
	}



	/* (non-Javadoc)
	 * @see de.zendemex.mtide.uploader.UploadProcessListener#uploadCancelled()
	 */
	@Override
	public void uploadCancelled() {
		// Calls the hosting page's uploadCancelled script function; a failure to do so is only
		// logged.
		uploadProcess = null;

		try {
			URL setStatusURL = new URL( "javascript:uploadCancelled()" );
			getAppletContext().showDocument( setStatusURL );
		} catch (Exception exc) {
			log.warning( exc.toString() );
		}
	}



	/* (non-Javadoc)
	 * @see de.zendemex.mtide.uploader.UploadProcessListener#uploadFailed(java.lang.Exception)
	 */
	@Override
	public void uploadFailed(Exception exc) {
		// The message dialog is modal, so uploadProcess is cleared only after the user closes it.
		// Until then doUpload still refuses to start a new upload.
		JOptionPane.showMessageDialog( getContentPane(), exc.toString(), "Warning", JOptionPane.WARNING_MESSAGE );
		uploadProcess = null;
	}



	/* (non-Javadoc)
	 * @see de.zendemex.mtide.uploader.UploadProcessListener#uploadProgress(java.lang.String, double)
	 */
	@Override
	public void uploadProgress(String step, double progress) {
		// Progress that arrives before finished has recorded a page is dropped.
		if ( uploadProgressPage != null ) {
			uploadProgressPage.setProgress( progress );
			uploadProgressPage.setStatus( step );
		}
	}

}
