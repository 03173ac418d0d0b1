package de.zendemex.mtide.exporter;

import de.zendemex.mtide.artifact.Artifact;
import de.zendemex.mtide.artifact.ArtifactFactory;
import de.zendemex.mtide.artifact.binding.MTArtifact;
import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.context.data.ContentSource;
import de.zendemex.mtide.exporter.target.AppExporter;
import de.zendemex.mtide.exporter.target.PackageExporter;
import de.zendemex.mtide.template.CompilationHints;
import de.zendemex.mtide.template.CompiledTemplate;
import de.zendemex.mtide.template.Template;
import de.zendemex.mtide.template.binding.ExecutableTarget;
import de.zendemex.mtide.template.binding.JSTarget;
import de.zendemex.mtide.template.binding.MTTarget;
import de.zendemex.mtide.template.binding.Target;
import de.zendemex.mtide.util.Progress;
import de.zendemex.mtide.util.StatusSink;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exports a project to an .mta artifact on its own thread. The path depends on the target type.
 * Every status change is pushed to the registered listeners.
 */
public class ExportThread extends Thread implements ServerProcess, StatusSink
{
	/** Logging. */
	private final Logger log = Logger.getLogger(this.getClass().getName());

	/** The ProjectContext this exporter is using. */
	private Context context = null;

	/** The zip packaged result stream. Null as long as we haven't built it. */
	private File resultFile = null;
	
	private String apiRoot = "";

	/** Name of zip file when downloaded by a client. */
	private String resultName = "exportResult.zip";

	/** SDK version handed to the app exporter as the version to omit. */
	private String omitSDKVersion = "";
	
	/** compilation result */
	private CompiledTemplate compiledTemplate = null;
	
	/** string describing the current status of the coordinator thread. */
	private volatile String status = "0%";
	
	/** base artifact data, if specified */
	private MTArtifact baseArtifact = ArtifactFactory.createDefaultArtifactData("emptyArtifact");
	
	/** List of status listeners */
	private final List<StatusListener> listeners = Collections.synchronizedList(new LinkedList<StatusListener>());


	/**
	 * @param context	The context (i.e. project) to export.
	 * @param apiRoot	The MTSDK root API Url.
	 * @param name		Name of this thread.
	 */
	public ExportThread(Context context, String apiRoot, String name)
	{
		super(name);
		this.context = context;
		this.apiRoot = apiRoot;
	}




	/* -------------------------------------------------------------------
	 * 
	 * ------------------------------------------------------------------- */

	public void run()
	{
		// Progress runs 1, 2, 3 and 5% through the loading steps, then into the Progress ranges.
		// "100%" is set only at the very end after success.
		setStatus("1%");
		
		log.info("export started using context " + context.getClass().getName());

		Template template = null;
		Target target = null;
		try
		{
			log.info("loading template");
			template = context.loadTemplate();
			target = context.loadTarget();

			log.info("loading template done.");
		}
		catch (Throwable e1)
		{
			log.log(Level.SEVERE, e1.getMessage(), e1);
			setStatus("error");
			return;
		}
		
		setStatus("2%");

		Date date = new Date();
		// Date.toString has spaces and colons. Replacing them with underscores gives a result name
		// without those characters, e.g. day, month, time and zone joined by "_".
		String dateString = date.toString().replace(' ', '_').replace(':', '_');
					
		resultName = context.getProjectName() + "_" + target.getName() + "_" + dateString + ".mta";

		setStatus("3%");

		// get the content model
		ContentSource content = null;
		// Content is loaded for both target kinds before branching, so a content failure aborts
		// either export.
		try
		{
			log.info("loading content data");
			content = context.getContentDataSource();
		}
		catch (Throwable e1)
		{
			log.severe("could not load content: " + e1.getMessage());
			log.log(Level.SEVERE, e1.getMessage(), e1);
			setStatus("error");
			return;
		}
		
		setStatus("5%");

		if (target instanceof MTTarget)
		{
			/* compile template ------------------------------------------------------------ */

			MTTarget mtTarget = (MTTarget)target;
			CompilationHints hints = context.getCompilationHints();

			try
			{
				log.info("compiling template");
				// baseArtifact is the default empty artifact unless setBaseArtifact replaced it
				// before run.
				compiledTemplate = template.compile(content, mtTarget, hints, new Artifact(baseArtifact, new URI("")));

			}
			catch (Throwable e1)
			{
				log.severe("could not compile template: " + e1);
				e1.printStackTrace();
				setStatus("error");
				return;
			}
			
			setStatus("10%");


			/* compose artifact ------------------------------------------------------------ */

			try
			{
				log.info("export to release file");
				resultFile = File.createTempFile("artifactMTRelease", ".mta");
				// Progress takes over from 10 up to 99, leaving 100% to the end of run().
				AppExporter.export(compiledTemplate, context,  resultFile, baseArtifact, omitSDKVersion, apiRoot, new Progress(this, 10, 99));

			}
			catch (Throwable e1)
			{
				log.severe("cannot export artifact: " + e1);
				e1.printStackTrace();
				setStatus("error");
				return;
			}

			// do a java script target specific finalization, if necessary
			if (mtTarget instanceof JSTarget)
			{
				// not yet supported
				log.info("java script finalization not yet supported.");
			}
		}
		else if (target instanceof ExecutableTarget)
		{
			try
			{
				ExecutableTarget execTarget = (ExecutableTarget)target;
				
				resultFile = File.createTempFile("artifactExecRelease", ".mta");
				
				// Executable targets have no separate compile step, so their Progress range starts
				// at 5 rather than 10.
				PackageExporter.packageExecutableTarget(context, template, execTarget, baseArtifact, apiRoot, resultFile, new Progress(this, 5, 99));
				
				log.info("compiling executable target: " + execTarget.getName());
			}
			catch (Throwable e1)
			{
				log.severe("cannot export artifact: " + e1);
				e1.printStackTrace();
				setStatus("error");
				return;
			}
		}
		else
		{
			log.info("unsupported target in exporter: " + target.getClass().getSimpleName());
			setStatus("error");
			return;
		}
		
		setStatus("100%");
		
		log.info("export successfull");
	}
	//=========================================================================
	
	
	
	/** Sets the base artifact the export is built on. */
	public void setBaseArtifact(MTArtifact baseArtifact) {
		this.baseArtifact = baseArtifact;
	}

	/** Sets the SDK version handed to the app exporter as the version to omit. */
	public void setOmitSDKVersion(String omitSDKVersion) {
		this.omitSDKVersion = omitSDKVersion;
	}

	


	/** 
	 * Warning: Could be null, if called early. 
	 * @return the compiledTemplate
	 */
	protected CompiledTemplate getCompiledTemplate()
	{
		// Set only on the MTTarget path. For executable targets it stays null even after a
		// successful run.
		return compiledTemplate;
	}
	//-------------------------------------------------------------------------
	
	
	
	public void setStatus(String status)
	{
		this.status = status;
		
		// Listeners are notified on the calling thread, usually the export thread itself.
		fireStatusChanged(status);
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




	
	
	/** Adds a status listener */
	public boolean addStatusListener(StatusListener l)
	{
		return listeners.add(l);
	}
	
	/** removes the given status listener from the message list.
	 * @return true, if the given status listener was contained in th list.*/
	public boolean removeStatusListener(StatusListener l)
	{
		return listeners.remove(l);
	}
	//--------------------------------------------------------------------
	

	/** Fire the status changed event. */
	protected void fireStatusChanged(String status)
	{
		// A synchronized list must be locked by hand while iterating. Listeners therefore run
		// while holding the lock, and other threads adding or removing listeners wait until all
		// are notified.
		synchronized (listeners)
		{
			for (StatusListener l : listeners)
				l.statusChanged(status);
		}
	}
}
