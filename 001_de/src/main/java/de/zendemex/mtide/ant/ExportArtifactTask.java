/*
 * Command-line tool that exports the project of the system context to one file. The file name is
 * the first argument if given; otherwise it is built from the project name, the target name and a
 * timestamp, with a .zip or .mta suffix. The context property jnlp.mtide.context.mode chooses the
 * path. "package" packs content and media with an empty artifact, and any other value builds an
 * artifact from the loaded template and target. Progress reporting is discarded on every path.
 */
package de.zendemex.mtide.ant;

import de.zendemex.mtide.artifact.Artifact;
import de.zendemex.mtide.artifact.ArtifactFactory;
import de.zendemex.mtide.artifact.binding.MTArtifact;
import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.context.data.ContentSource;
import de.zendemex.mtide.context.data.authentication.SimpleDownloadService;
import de.zendemex.mtide.exporter.ExporterException;
import de.zendemex.mtide.exporter.target.AppExporter;
import de.zendemex.mtide.exporter.target.PackageExporter;
import de.zendemex.mtide.template.CompilationHints;
import de.zendemex.mtide.template.CompiledTemplate;
import de.zendemex.mtide.template.Template;
import de.zendemex.mtide.template.TemplateException;
import de.zendemex.mtide.template.binding.ExecutableTarget;
import de.zendemex.mtide.template.binding.MTTarget;
import de.zendemex.mtide.template.binding.Target;
import de.zendemex.mtide.util.Progress;
import de.zendemex.mtide.webservice.WebServiceUtility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.logging.Logger;

import org.w3c.dom.Document;

/**
 * Exports the project of the system context either as a package or as an
 * artifact file.
 */
public class ExportArtifactTask {

	private static Logger log = Logger.getLogger(ExportArtifactTask.class
			.getName());

	public static void main(String[] args) throws Exception {

		// If no context can be created, the failure is logged and main returns without exporting
		// anything.
		Context context = null;

		try {
			context = WebServiceUtility.createContextFromSystem(log);
		} catch (Exception exc) {
			log.warning("could not create context: " + exc);
			return;
		}

		Date date = new Date();
		// Date.toString gives the form "EEE MMM dd HH:mm:ss zzz yyyy"; replacing spaces and colons
		// with underscores keeps the result usable inside a file name.
		String dateString = date.toString().replace(' ', '_').replace(':', '_');

		Target target = context.loadTarget();
		String resultName = context.getProjectName() + "_" + target.getName()
				+ "_" + dateString;

		if ("package".equals(context.getProperties().get(
				"jnlp.mtide.context.mode")))
			// use package exporter
		{
			// An explicit name is used exactly as given, with no suffix added.
			String filename = args.length > 0 ? args[0] : resultName + ".zip";
			exportPackage(context, filename);
		}

		else
		// export artifact
		{
			String filename = args.length > 0 ? args[0] : resultName + ".mta";
			exportArtifact(context, filename);
		}
	}

	private static void exportPackage(Context context, String fileName)
			throws ExporterException, MalformedURLException, ContextException {
		File file = new File(fileName);

		// create an empty artifact
		MTArtifact emptyArtifact = createArtifact();

		PackageExporter.packageContentAndMedia(context, emptyArtifact, file, Progress.noOperationProgress);
	}

	/**
	 * Builds a fresh default artifact named emptyArtifact on each call. When the system property
	 * jnlp.localcontext.optionssource names a file, that file is loaded as a document and
	 * unmarshalled into the artifact's options, so it is read again on every call.
	 */
	private static MTArtifact createArtifact() throws MalformedURLException,
			ContextException {
		// create an empty artifact
		MTArtifact artifact = ArtifactFactory
				.createDefaultArtifactData("emptyArtifact");

		String optionsFile = System
				.getProperty("jnlp.localcontext.optionssource");

		if (null != optionsFile) {
			// use empty artifact with options file
			Document optionsDocument = new SimpleDownloadService()
					.loadBodyDocument(new File(optionsFile).toURI().toURL());

			artifact.setOptions(ArtifactFactory
					.unmarshalOptionsDocument(optionsDocument));
		}

		return artifact;
	}

	private static void exportArtifact(Context context, String fileName)
			throws ContextException, TemplateException, ExporterException,
			MalformedURLException, URISyntaxException {
		File file = new File(fileName);

		Template template = context.loadTemplate();

		ContentSource content = context.getContentDataSource();

		Target target = context.loadTarget();
		// An MTTarget compiles the template against the content and the compilation hints, wrapped
		// with an artifact under an empty URI. The result is exported as an app, with empty
		// strings for the two remaining exporter arguments.
		if (target instanceof MTTarget) {
			// get the compilation hints
			CompilationHints hints = context.getCompilationHints();

			CompiledTemplate ct = template.compile(content, (MTTarget) target,
					hints, new Artifact(createArtifact(), new URI("")));

			AppExporter.export(ct, context, file, "", "", Progress.noOperationProgress);
		}

		// An ExecutableTarget is packaged with its own fresh artifact and a fixed local base
		// address. A target of neither type writes no file and reports nothing.
		if (target instanceof ExecutableTarget) {
			ExecutableTarget execTarget = (ExecutableTarget) target;

			PackageExporter.packageExecutableTarget(context, template,
					execTarget, createArtifact(), "http://localhost/", file, Progress.noOperationProgress);
		}
	}

}
