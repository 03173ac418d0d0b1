package de.zendemex.mtide.exporter;

import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.context.data.ContentSource;
import de.zendemex.mtide.context.data.UploadService;
import de.zendemex.mtide.template.CompilationHints;
import de.zendemex.mtide.template.Template;
import de.zendemex.mtide.template.binding.JSTarget;
import de.zendemex.mtide.template.binding.MTTarget;
import de.zendemex.mtide.template.binding.Target;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Runs one template compilation on its own thread. Status moves from "0%" to "50%" once loading
 * succeeds and to "100%" after success, or to "error" or "error: <message>", so callers should
 * test for the "error" prefix.
 */
public class CompilationProcess extends Thread implements ServerProcess
{
	/** Logger. */
	private static final Logger log = Logger.getLogger(CompilationProcess.class.getName());
	
	/** The ProjectContext this exporter is using. */
	private Context context = null;
	
	/** Specified by exporter interface. */
	private String resultFileName = "scene.xml";
	
	/** Specified by exporter interface. */
	private volatile String status = "0%";
	
	private File resultFile = null;
	
	
	/**
	 * Create the compilation process.
	 * 
	 * @param context	The context (i.e. project) to export.
	 */
	public CompilationProcess(Context context)
	{
		this.context = context;
	}
	
	
	
	
	/** Run the export process. */
	public void run()
	{
		Template t = null;
		ContentSource content = null;
		MTTarget mtTarget = null;
		
		// Loading failures stop the run before any output file exists, so getResultFile stays
		// null.
		try
		{
			t = context.loadTemplate();
			content = context.getContentDataSource();
			Target target = context.loadTarget();
			// Only MTTargets can be compiled to a scene document; any other target ends the run
			// here.
			if (!(target instanceof MTTarget))
			{
				log.log(Level.SEVERE, "wrong compilation target type");
				status = "error";
				return;
			}
			mtTarget = (MTTarget)target;
		}
		catch (ContextException e)
		{
			log.log(Level.SEVERE, "error: " + e.getMessage());
			status = "error: " + e.getMessage();
			return;
		}
		// Template, content and target are loaded; compiling and writing remain.
		status = "50%";
		
		try
		{
			CompilationHints hints = context.getCompilationHints();
			Document doc = t.compileToDocument(content, mtTarget, hints, null);

			// use a transformer to produce output
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setParameter(OutputKeys.INDENT, "yes");
			Source docSource = new DOMSource(doc);
			// resultFile is assigned before the transform. After a failed transform it still
			// points to that file, so check the status rather than null.
			resultFile = File.createTempFile("sceneCompilation", ".xml");
			StreamResult result = new StreamResult(resultFile);
			//TODO what about encoding?
			transformer.transform(docSource, result);
		}
		catch (Exception e)
		{
			log.log(Level.SEVERE, "error: " + e.getMessage());
			status = "error: " + e.getMessage();
			return;
		}
		
		// Only JSTargets are uploaded. Other MTTargets leave the result in the temp file.
		if (mtTarget instanceof JSTarget)
		{
			// if we have a java script target we want to get the deploy info
			// to store the file to the specified location
			JSTarget jsTarget = (JSTarget)mtTarget;
			try
			{
				String fileStr = jsTarget.getDeploy().getSceneFile(); // e.g. "data/scene.xml"
				
				File f = new File(fileStr);
				// Splits the deploy path, e.g. "data/scene.xml" becomes path "data" and name
				// "scene.xml". A bare "scene.xml" has no parent and uploads with path "".
				String filePath = (f.getParent() == null) ? "" : f.getParent();
				String fileName = f.getName();
	
				log.info("uploading scene file to " + fileStr);
	
				UploadService us = context.getUploadService();
				us.uploadFile(resultFile, filePath, fileName);
			}
			catch (ContextException e)
			{
				log.log(Level.SEVERE, "error: " + e.getMessage());
				status = "error: " + e.getMessage();
				return;
			}
		}
		
		log.info("compilation successfull");
		status = "100%";
	}
	//----------------------------------------------------------------
	
	
	
	/** Get the status. */
	public String getStatus()
	{
		return status;
	}
	//----------------------------------------------------------------
	
	
	
	/** Get the resulting package file. This assumes, you have waited until
	 * the export process has terminated. Otherwise this will return null. */
	public File getResultFile()
	{
		return resultFile;
	}



	/**
	 * Always "scene.xml", whatever the temp file is called.
	 */
	public String getResultFileName() {
		return resultFileName;
	}
}
