/*
 * Opens a scene viewer window. main loads the look and feel and the environment, optionally parses
 * the scene file named by the first argument into a project model, and then queues run on the
 * Swing event thread. There, an EditorView is wired to the model through an MtProjectPresenter.
 * Without an argument, a model around an empty MTProject is shown.
 */
package de.zendemex.mtide;

import de.zendemex.mtide.editor.swing.EditorView;
import de.zendemex.mtide.share.MtProjectModel;
import de.zendemex.mtide.share.MtProjectPresenter;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtos.MTProject;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlParser;

import java.io.File;

import javax.swing.SwingUtilities;

public class MTIDEViewer implements Runnable {

	private static final String appTitle = "easire - Scene Viewer";
	
	static {
		MTIDEEnvironment.setMacApplicationTitle( appTitle );
		MTIDEEnvironment.setMacApplicationIcon( MTIDEEnvironment.easireLogo );
	}
	
	
	/**
	 * Replaced by setModel. run reads it only once, so any replacement must happen before run
	 * executes.
	 */
	private MtProjectModel model = new MtProjectModel( new MTProject() );

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		EditorView view = new EditorView( false );

		MtProjectPresenter presenter = new MtProjectPresenter( view );
		presenter.setModel( model );
		
		view.init();
	}


	public static void main(String[] args) throws Exception {
		// initialize L&F
		MTIDEEnvironment.loadLookAndfeel();

		MTIDEEnvironment.setup();

		MTIDEViewer viewer = new MTIDEViewer();
		
		if ( args.length > 0 ) {
			File sceneFile = new File( args[0] );

			MtXmlParser parser = new MtXmlParser( MtXml.DEFAULT_PLUGIN_LOADER, sceneFile );

			MtProject project = parser.getProject();

			viewer.setModel( new MtProjectModel( project ) );
		}

		
		SwingUtilities.invokeLater( viewer );
	}


	public void setModel( MtProjectModel model ) {
		this.model = model;
	}

}
