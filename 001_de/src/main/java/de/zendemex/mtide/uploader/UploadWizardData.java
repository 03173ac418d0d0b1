package de.zendemex.mtide.uploader;

import de.zendemex.mtide.share.swing.wizard.WizardData;
import de.zendemex.mtide.template.binding.Description;
import de.zendemex.mtide.template.binding.ExecCompileDescription;
import de.zendemex.mtide.template.binding.ExecRunDescription;
import de.zendemex.mtide.template.binding.ExecutableTarget;
import de.zendemex.mtide.template.binding.FileLocation;
import de.zendemex.mtide.template.binding.LangText;
import de.zendemex.mtide.template.binding.MTTemplate;
import de.zendemex.mtide.template.binding.TemplateRoot;
import de.zendemex.mtide.template.binding.WebTemplateRoot;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Exchange data for wizard panels and all kinds of data used in the wizard.
 */
public class UploadWizardData implements WizardData {

	/**
	 * Root of the MTIDE project.
	 */
	public URI rootFolder = null;

	/**
	 * Application folder of the MTIDE project.
	 */
	public URI appFolder = null;

	/**
	 * Path of the data.xml relative to the root folder.
	 */
	public URI dataXML = URI.create("data.xml");

	/**
	 * Path of the media folder relative to the root folder.
	 */
	public URI mediaFolder = URI.create("Media/");

	/**
	 * Execution arguments list.
	 */
	public List<String> execArguments = new LinkedList<String>();

	/**
	 * Target names for different languages.
	 */
	public List<LangText> targetNames = new LinkedList<LangText>();

	/**
	 * internal target id.
	 */
	public String targetId = "executable_target";

	/**
	 * Location of the executables on the server. Can also be a file
	 * if it is not found in the distribution target path.
	 */
	public String executable = "";

	/**
	 * The target system preset as specified in the target select panel.
	 * Affects the configuration panels and uploader aspects.
	 */
	public TargetPreset preset = TargetPreset.Custom;

	/**
	 * No language specific project names.
	 */
	public UploadWizardData() {}

	/**
	 * Names specific to a language.
	 * @param targetId English id of the target.
	 * @param targetNames Names in specific languages.
	 */
	public UploadWizardData(String targetId, List<LangText> targetNames) {
		// The caller's list is kept, not copied, so later changes to it show up in the template.
		this.targetId = targetId;
		this.targetNames = targetNames;
	}

	@Override
	public void reset() {
		// Only the root folder is cleared. This is enough to make isReady false, and all other
		// settings remain.
		rootFolder = null;
	}

	@Override
	public boolean isReady() {
		// createTemplate dereferences appFolder, so only call it once this returns true.
		return rootFolder != null && appFolder != null && !execArguments.isEmpty();
	}

	/**
	 * Get the target path on the server.
	 * @return the lower folder from the given root.
	 */
	public URI createServerDir() {
		// path on the server:
		return URI.create(targetId + "/");
	}

	/**
	 * Generate a template from the data given.
	 * @return Template data to the entire project.
	 */
	public MTTemplate createTemplate() {

		MTTemplate template = new MTTemplate();
		// Every call produces a fresh random UUID, so two templates built from the same data
		// differ.
		template.setUuid(UUID.randomUUID().toString());
		template.setVersion(1.0);

		Description description = new Description();
		description.setAuthor("Unknown Author");
		description.setCompany("Unknown Company");
		description.setName("No Name");
		description.setWeb("No Web");

		LangText descrText01 = new LangText();
		descrText01.setLang("EN");
		descrText01.setValue("No description available");
		description.getText().add(descrText01);

		template.setDescription(description);

		// TODO: Set correct template roots:
		TemplateRoot templateRoot = new TemplateRoot();
		templateRoot.setDir("appTemplates/");
		template.setTemplateRoot(templateRoot);
		WebTemplateRoot webTemplateRoot = new WebTemplateRoot();
		webTemplateRoot.setDir("webTemplates/");
		webTemplateRoot.setStorageDir("./");
		template.setWebTemplateRoot(webTemplateRoot);

		// TODO: Set correct input schema
		FileLocation inputLocation = new FileLocation();
		inputLocation.setFile("noSchema.xsd");
		template.setInputSchema(inputLocation);

		// set a single executable target:
		ExecutableTarget target = new ExecutableTarget();
		target.setName(targetId);
		// Translations are appended to the target, and the shared targetNames list is left
		// unchanged.
		target.getNameTranslations().addAll(targetNames);

		// TODO: Set correct source node:
		String path = appFolder.toString();
		ExecCompileDescription.Media media = new ExecCompileDescription.Media();
		// The media folder and data.xml paths stay relative to the project root, for example
		// "Media/" and "data.xml".
		media.setToDir(mediaFolder.toString());

		ExecCompileDescription.ProjectData project = new ExecCompileDescription.ProjectData();
		project.setTo(dataXML.toString());

		ExecCompileDescription.Source source = new ExecCompileDescription.Source();
		// the temporarly destination of the project:
		source.setFromDir(createServerDir().toString());

		// distribution target destination (where it will be executed from):
		source.setToDir(path);

		ExecCompileDescription compile = new ExecCompileDescription();
		compile.setMedia(media);
		compile.setProjectData(project);
		compile.setSource(source);
		target.setCompileDescription(compile);

		ExecRunDescription runDescription = new ExecRunDescription();
		runDescription.setExecutable(executable);
		// Arguments keep their list order. isReady requires at least one.
		runDescription.getArguments().addAll(execArguments);
		target.setRunDescription(runDescription);

		template.getExecTargets().add(target);

		return template;
	}
}
