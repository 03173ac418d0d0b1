package de.zendemex.mtide.workspace;

import de.zendemex.mtide.template.Template;

import java.io.File;
import java.util.Date;

/**
 * This class describes the Workspace for MTIDE.
 * 
 */
public class Workspace {

	private File location = null;

	/**
	 * Protected constructor. Use {@link WorkspaceFactory#createWorkspace()} to
	 * create an instance of workspace.
	 * 
	 * @param projectDir
	 *            Location of the workspace.
	 */
	protected Workspace(File projectDir) {
		this.location = projectDir;
	}

	@Override
	public String toString() {
		return "Workspace Project: " + location;
	}

	/**
	 * Returns the drop folder for an specific template. If there is no folder
	 * created for this template, it will be created.
	 * 
	 * @param template
	 *            For whom the drop folder should be returned.
	 * @return The template drop folder.
	 */
	private File getTemplateFolder(Template template) {
		String name = template.getDescription().getName();
		name = name.replace(" ", "-").toLowerCase();

		// Spaces become hyphens, the name is lowercased and the UUID is appended, so same-named
		// templates never share a folder. For example, "My Template" becomes "my-template-<uuid>".
		File folder = new File(location.getPath() + "/" + name + "-"
				+ template.getUUID());
		// The mkdirs result is ignored, so the folder is returned even if it could not be created.
		folder.mkdirs();
		return folder;
	}

	/**
	 * Creates a new place where the template can save its data.
	 * 
	 * @param template
	 *            For whom the folder should be created.
	 * @return The place where the template can save his data.
	 */
	public File newStorageFolder(Template template) {
		File templateFolder = getTemplateFolder(template);

		Date date = new Date();
		// The name only changes once per second, so two calls in the same second return the same
		// folder.
		String saveName = date.toString().toLowerCase();
		saveName = saveName.replace(" ", "-");

		File storageFolder = new File(templateFolder + "/" + saveName);
		storageFolder.mkdirs();

		return storageFolder;
	}

	/**
	 * Returns the location of a temp file for the given prefix and file
	 * format inside the workspace temp folder. The temp folder will be created
	 * if it does not exist yet.
	 * 
	 * @param fileformat
	 *            A file format suffix. The format should contain a dot (e.g
	 *            ".jpg")
	 * @param prefix
	 *            The prefix of the file.
	 * @return The location where a temp file can be created.
	 */
	public File getTemporaryFile(String prefix, String fileformat) {
		Date date = new Date();

		File tmpFolder = new File(location.getPath() + "/tmp/");
		tmpFolder.mkdirs();

		// Date.hashCode depends on the millisecond, so the same prefix within one millisecond
		// gives the same path. The hash may be negative, and the file itself is not created.
		return new File(location.getPath() + "/tmp/" + prefix
				+ date.hashCode() + fileformat);
	}

	/**
	 * Creates a new directory with the given prefix inside the workspace temp
	 * folder.
	 * 
	 * @param prefix
	 *            The prefix of the directory name.
	 * @return The created temp directory.
	 */
	public File getTemporaryDirectory(String prefix) {
		Date date = new Date();

		File tmpFolder = new File(location.getPath() + "/tmp/");
		tmpFolder.mkdirs();

		File result = new File(tmpFolder, prefix + date.hashCode());

		// mkdir is enough here because tmpFolder was created above. If the directory already
		// exists, it is returned as it is.
		result.mkdir();

		return result;
	}
}
