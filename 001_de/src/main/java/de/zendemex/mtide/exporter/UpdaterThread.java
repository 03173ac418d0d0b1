package de.zendemex.mtide.exporter;

import de.zendemex.mtide.artifact.binding.MTArtifact;
import de.zendemex.mtide.context.Context;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Thread to handle the incremental updater process.
 * 
 * Runs an export of the project against the given base artifact,
 * omitting the base artifact's SDK version.
 */
public class UpdaterThread extends Thread implements ServerProcess, StatusListener
{
	/** Logging. */
	private Logger log = Logger.getLogger(this.getClass().getName());

	/** The ProjectContext this exporter is using. */
	private Context context = null;

	/**
	 * Must be non-null and have an SDK. Run reads its SDK version before the try block, so a
	 * missing one ends the thread with status "10%".
	 */
	private MTArtifact baseArtifact = null;
	
	private String apiRoot = "";

	/** The zip packaged result stream. Null as long as we haven't built it. */
	private File resultPackage = null;

	/** Name of zip file when downloaded by a client. */
	private String resultName = "updateResult.zip";

	/** string describing the current status of the coordinator thread. */
	private volatile String status = "0";


	/**
	 * @param context	The context (i.e. project) to export.
	 * @param name		Name of this thread.
	 */
	public UpdaterThread(Context context, MTArtifact baseArtifact, String apiRoot, String name)
	{
		super(name);
		this.context = context;
		this.baseArtifact = baseArtifact;
		this.apiRoot = apiRoot;
	}




	/* -------------------------------------------------------------------
	 * 
	 * ------------------------------------------------------------------- */

	public void run()
	{
		log.info("update started using context " + context.getClass().getName());

		// This value is soon replaced by the exporter's own "1%", because this thread listens to
		// its status.
		status = "10%";
		ExportThread exporter = new ExportThread(context, apiRoot, "Update Exporter");
		exporter.setBaseArtifact(baseArtifact);
		exporter.setOmitSDKVersion(baseArtifact.getSDK().getVersion());
		exporter.addStatusListener(this);
		try
		{
			// run the export synchronously in this thread
			exporter.run();

			// ExportThread catches its own failures and reports them through its status. The
			// result file may be null or incomplete until the error check below.
			resultPackage = exporter.getResultFile();
			resultName = exporter.getResultFileName();
		}
		catch (Throwable t)
		{
			status = "cannot create artifact file: " + t;
			log.log(Level.SEVERE, "cannot create artifact file", t);
			return;
		}

		// The exporter reports failure only as a status containing "error", never by throwing.
		if (exporter.getStatus().contains("error"))
		{
			status = exporter.getStatus();
			resultPackage = null;
			log.warning("update failed: " + status);
			return;
		}

		status = "100%";

		log.info("update successfull");
	}
	//=========================================================================
	



	/** Get the current status */
	public String getStatus()
	{
		return status;
	}

	/** Get the resulting package file. This assumes, you have waited until
	 * the export process has terminated. Otherwise this will return null. */
	public File getResultFile()
	{
		return resultPackage;
	}


	public String getResultFileName()
	{
		return resultName;
	}




	/**
	 * Mirrors every exporter status, so this thread's status follows the export's progress.
	 */
	public void statusChanged(String status)
	{
		this.status = status;		
	}
}
