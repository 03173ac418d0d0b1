package de.zendemex.mtide.exporter;

import de.zendemex.mtide.artifact.ArtifactFactory;
import de.zendemex.mtide.artifact.binding.MTArtifact;
import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.exporter.target.PackageExporter;
import de.zendemex.mtide.util.Progress;
import de.zendemex.mtide.util.StatusSink;

import java.io.File;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Packages a project's content and media into an artifact file on its own thread. Unlike
 * ExportThread, it has no status listeners.
 */
public class PackageThread extends Thread implements ServerProcess, StatusSink
{
	/** Logging. */
	private Logger log = Logger.getLogger(this.getClass().getName());

	/** The ProjectContext this exporter is using. */
	private Context context = null;

	/** The zip packaged result stream. Null as long as we haven't built it. */
	private File resultFile = null;
	
	/** Name of zip file when downloaded by a client. */
	private String resultName = "";

	/** string describing the current status of the coordinator thread. */
	private volatile String status = "0";
	


	/**
	 * @param context	The context (i.e. project) to export.
	 * @param name		Name of this thread.
	 */
	public PackageThread(Context context, String name)
	{
		super(name);
		this.context = context;
	}




	/* -------------------------------------------------------------------
	 * 
	 * ------------------------------------------------------------------- */

	public void run()
	{
		setStatus("1%");
		
		log.info("packager started using context " + context.getClass().getName());

					
		Date date = new Date();
		String dateString = date.toString().replace(' ', '_').replace(':', '_');
					
		// Download name ends in .zip, although the temp file is created with .mta.
		resultName = context.getProjectName() + "_packaged_" + dateString + ".zip";

		setStatus("2%");
		
		try
		{
			log.info("packaging data and media for project " + context.getProjectName());
			resultFile = File.createTempFile("artifactRelease", ".mta");
			// Packaging always starts from a fresh default artifact, never from a supplied base.
			MTArtifact emptyArtifact = ArtifactFactory.createDefaultArtifactData("emptyArtifact");
			
			setStatus("3%");

			// Progress covers 4 to 99; "100%" is set only after packaging returns.
			PackageExporter.packageContentAndMedia(context, emptyArtifact, resultFile, new Progress(this, 4, 99));
		}
		catch (Throwable e1)
		{
			log.severe("cannot package data and media: " + e1);
			e1.printStackTrace();
			setStatus("error");
			return;
		}
		
		setStatus("100%");
		
		log.info("packaging successfull");

	}
	//=========================================================================
	
	
	
	public void setStatus(String status)
	{
		// Only stores the value, with no listener notification.
		this.status = status;
	}
	public String getStatus()
	{
		return status;
	}

	/** Get the resulting package file. This assumes, you have waited until
	 * the export process has terminated. Otherwise this will return null. */
	public File getResultFile()
	{
		return resultFile;
	}
	
	public String getResultFileName()
	{
		return resultName;
	}
}
