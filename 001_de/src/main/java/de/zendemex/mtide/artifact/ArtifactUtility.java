/*
 * Reads a zipped artifact file. libraryContainsSource checks a media library for a source path.
 * loadProjectFromArtifact scans the archive entries once, copies every entry under plugin/ to its
 * own temporary jar and records the URL of scene.xml inside the archive. The collected jars form a
 * class loader chained to MtXml's default plugin loader, and the parser uses that loader to build
 * the project from the scene. The project's base URI is then set to the archive's jar: root.
 */
package de.zendemex.mtide.artifact;

import de.zendemex.mtide.artifact.binding.MediaFile;
import de.zendemex.mtide.artifact.binding.MediaLibrary;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArtifactUtility {

	private static Logger log = Logger.getLogger(ArtifactUtility.class.getName());
	/**
	 * Matches by exact, case-sensitive equality against each file's src; an empty library gives
	 * false.
	 */
	public static boolean libraryContainsSource(MediaLibrary lib, String src) {
		for (MediaFile f : lib.getMediaFiles()) {
			if (f.getSrc().equals(src)) return true;
		}
		return false;
	}
	
	public static MtProject loadProjectFromArtifact(File mtaFile) throws Exception {
		URI baseURI = mtaFile.toURI();
		// Example: a file at /tmp/a.mta gives jar:file:/tmp/a.mta!/, so an entry name appended to
		// it addresses that entry inside the archive.
		baseURI = new URI("jar:" + baseURI + "!/");
		
		FileInputStream fin = new FileInputStream(mtaFile);
		ZipInputStream zin = new ZipInputStream(fin);
		ZipEntry zipEntry = zin.getNextEntry();
		
		List<URL> plugins = new LinkedList<URL>();
		URL sceneURL =null;
		
        // One buffer is reused for every plugin copy, reading at most 1024 bytes at a time.
        byte[] buffer = new byte[1024];
		while (zipEntry != null) 
        {
			// plugins
			if (zipEntry.getName().startsWith("plugin/")) 
			{
				log.info("loading plugin " + zipEntry.getName());
				File tmpPluginFile = File.createTempFile("mtaScenePlugin", ".jar");
	        	FileOutputStream fos = new FileOutputStream(tmpPluginFile);
	        	
	            // ZipInputStream.read returns -1 at the end of the current entry, not of the whole
	            // archive, so this loop copies exactly one plugin entry.
	            int numRead = zin.read(buffer);
	            while (numRead != -1)
	            {
	               fos.write(buffer, 0, numRead);
	               numRead = zin.read(buffer);
	            }
	            fos.flush();
	            fos.close();
	            
	            plugins.add(tmpPluginFile.toURI().toURL());
			}
			
			
			// scene file
			if (zipEntry.getName().equals("scene.xml")) {
				// Only the URL is recorded here; nothing is read from scene.xml during the scan,
				// and the parser opens it later through the jar: scheme.
				sceneURL = new URL(baseURI + zipEntry.getName());
			}

            zipEntry = zin.getNextEntry();
        }
        
		// create class loader
		URL pluginURLs[] = plugins.toArray(new URL[plugins.size()]);
		ClassLoader rootLoader = MtXml.DEFAULT_PLUGIN_LOADER;
		// With standard parent delegation, classes are looked up in the default plugin loader
		// first and only then in the extracted jars.
		URLClassLoader pluginLoader = new URLClassLoader(pluginURLs, rootLoader);
		// parse xml
		MtXmlParser parser = new MtXmlParser(pluginLoader, sceneURL);
		MtProject root = parser.getProject();
		
		
		// Points the project at the archive root rather than at the temporary plugin files.
		root.setBaseURI(baseURI);
		// A failure to close is only printed, so the parsed project is still returned.
		try {
			fin.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return root;
	}
}
