/*
 * Builds test artifacts in two steps. artifact makes the descriptor with name, origin, two context
 * properties and one resource entry for plugin/x.jar. write zips that descriptor with a scene, an
 * empty plugin jar and a startup jar. The startup jar's entry name is read from the artifact's SDK
 * data, and its manifest starts RecordArgs from the test classes.
 */
package de.zendemex.mtide.launcher;

import de.zendemex.mtide.artifact.ArtifactFactory;
import de.zendemex.mtide.artifact.binding.MTArtifact;
import de.zendemex.mtide.artifact.binding.MediaFile;
import de.zendemex.mtide.artifact.binding.Property;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes .mta files as the exporter lays them out: artifact.xml, a scene, a plugin jar and a
 * startup jar that runs RecordArgs.
 */
public class TestApps {

	public static MTArtifact artifact(String name) {
		MTArtifact artifact = ArtifactFactory.createDefaultArtifactData(name);
		artifact.setOrigin(name);
		property(artifact, "jnlp.mtide.context.projectname", name);
		property(artifact, "jnlp.mtide.context.class", "de.zendemex.mtide.context.LocalContext");
		MediaFile plugin = new MediaFile();
		plugin.setSrc("plugin/x.jar");
		plugin.setDst("plugin/x.jar");
		// Source and destination are the same path, matching the plugin/x.jar entry that write
		// adds to the zip.
		artifact.getContext().getResources().getResourceFiles().add(plugin);
		return artifact;
	}

	public static void property(MTArtifact artifact, String key, String value) {
		Property p = new Property();
		p.setKey(key);
		p.setValue(value);
		artifact.getContext().getProperties().add(p);
	}

	public static File write(MTArtifact artifact, File file) throws Exception {
		// The default scene is an empty MTProject in the mtxml namespace.
		return write(artifact, file, "<MTProject xmlns=\"http://www.zendemex.de/mtxml\"/>");
	}

	/**
	 * The descriptor is stored into memory first, because the zip entry needs its bytes written in
	 * one piece.
	 */
	public static File write(MTArtifact artifact, File file, String scene) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			ArtifactFactory.storeArtifactData(artifact, xml);
			entry(zip, "artifact.xml", xml.toByteArray());
			entry(zip, "scene.xml", scene.getBytes("UTF-8"));
			entry(zip, "plugin/x.jar", jar(null));
			entry(zip, artifact.getSDK().getStartup(), jar(RecordArgs.class.getName()));
		}
		return file;
	}

	private static void entry(ZipOutputStream zip, String name, byte[] data) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** A jar whose manifest starts the main class from the test classes (none: an empty jar). */
	private static byte[] jar(String mainClass) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		if (mainClass != null) {
			manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, mainClass);
			// The jar holds no classes, so Class-Path points at the location of the test classes
			// for RecordArgs to be found.
			manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH,
					RecordArgs.class.getProtectionDomain().getCodeSource().getLocation().toString());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the stream at once gives a jar with only its manifest; the bytes are taken after
		// close so the archive is complete.
		new JarOutputStream(out, manifest).close();
		return out.toByteArray();
	}
}
