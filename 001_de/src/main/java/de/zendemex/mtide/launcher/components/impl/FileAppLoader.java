/*
 * Loads app artifacts from files and wraps each in an App that carries a launcher and, optionally,
 * a settings panel. The "Exec" SDK architecture gets an ExecLaunchable and no GUI, and any other
 * architecture gets an MTSDKLaunchable and an MTSDKConfigGUI. Apps run from a per-app directory
 * under the base path, which is also where updates are fetched, and the constructor creates the
 * base directory if it is absent. Artifact errors are mapped to LoadingException reasons by their
 * message text.
 */
package de.zendemex.mtide.launcher.components.impl;

import de.zendemex.mtide.artifact.Artifact;
import de.zendemex.mtide.artifact.ArtifactException;
import de.zendemex.mtide.artifact.ArtifactFactory;
import de.zendemex.mtide.launcher.StatusSink;
import de.zendemex.mtide.launcher.components.App;
import de.zendemex.mtide.launcher.components.AppLoader;
import de.zendemex.mtide.launcher.components.AppSpecificGUIProvider;
import de.zendemex.mtide.launcher.components.Config;
import de.zendemex.mtide.launcher.components.Launchable;
import de.zendemex.mtide.launcher.exceptions.LoadingException;

import java.io.File;

public class FileAppLoader implements AppLoader {

	private final String basePath;
	private final Config config;

	public FileAppLoader(Config config, String basePath) {
		this.config = config;
		this.basePath = basePath;
		File libfile = new File(basePath + File.separator);
		if (!libfile.exists())
			libfile.mkdirs();
	}

	/**
	 * Loads the stuff from the base directory.
	 */
	@Override
	public App loadFromBase(String path) throws LoadingException {
		// path is resolved relative to basePath.
		return loadFromAnywhere(basePath + File.separator + path);
	}

	private static Launchable makeLaunchable(String workingDir, App app, Config config) {
		Artifact artifact = app.getArtifact();

		// The architecture string alone picks the launcher; a null value takes the MT SDK branch
		// because the comparison is made on the literal.
		String arch = artifact.getBinding().getSDK().getArchitecture();
		String startup = artifact.getBinding().getSDK().getStartup();

		if ("Exec".equals(arch)) {

			return new ExecLaunchable(workingDir, startup, artifact.getBinding().getSDK().getArguments());
		} else {
			return new MTSDKLaunchable(workingDir, startup, app, config);
		}
	}

	private static AppSpecificGUIProvider makeGUIProvider(App app, Config config) {
		Artifact artifact = app.getArtifact();
		String arch = artifact.getBinding().getSDK().getArchitecture();

		if ("Exec".equals(arch)) {
			return null;
		} else {
			return new MTSDKConfigGUI(app, config);
		}
	}

	@Override
	public App loadUpdateSkeleton(App app, StatusSink sink) throws LoadingException {
		try {
			File tempMTA = null;
			// The update is fetched relative to the app's install directory under basePath.
			tempMTA = app.getArtifact().getUpdatedTempFile(
					basePath + File.separator + app.getUniqueDirectoryName(), sink);

			// A null file is reported as a failed server exchange.
			if (tempMTA == null)
				throw new LoadingException(LoadingException.Reason.SERVER_COMMUNICATION);

			// The new App is built from the temporary file but, through loadFromAnywhere, still
			// runs from the install directory under basePath.
			return loadFromAnywhere(tempMTA.getAbsolutePath());
		} catch (ArtifactException e) {
			// Only this exact message maps to UNHANDLED_VERSION; every other artifact error counts
			// as a corrupt artifact.
			if ("unhandled file version".equals(e.getMessage()))
				throw new LoadingException(LoadingException.Reason.UNHANDLED_VERSION);
			throw new LoadingException(LoadingException.Reason.CORRUPT_ARTIFACT);
		}
	}

	@Override
	public App loadFromAnywhere(String path) throws LoadingException {
		File pathFile = new File(path);
		if (!pathFile.exists())
			throw new LoadingException(LoadingException.Reason.ARTEFACT_NOT_FOUND);

		Artifact artifact;
		try {
			artifact = ArtifactFactory.loadArtifact(pathFile);
		} catch (ArtifactException e) {
			if ("unhandled file version".equals(e.getMessage()))
				throw new LoadingException(LoadingException.Reason.UNHANDLED_VERSION);
			throw new LoadingException(LoadingException.Reason.CORRUPT_ARTIFACT);
		}

		App app = new App(config, artifact.getGUID());
		// The artifact must be set before the two factory calls below, which read it back from the
		// app.
		app.setArtifact(artifact);

		// The working directory comes from the app's unique directory name, not from path, so an
		// artifact loaded from elsewhere still runs under basePath.
		app.setLaunchable(makeLaunchable(basePath + File.separator + app.getUniqueDirectoryName(), app, config));
		app.setGuiProvider(makeGUIProvider(app, config));

		return app;
	}

	@Override
	public String getBasePath() {
		return basePath;
	}
}
