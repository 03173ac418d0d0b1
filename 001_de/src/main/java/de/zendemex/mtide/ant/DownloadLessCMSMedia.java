/*
 * Command-line tool that copies every media file listed by the system context into a local folder
 * given as the first argument. Each media URI is resolved twice: against the context for the
 * download, and against the folder for the local path. Paths that resolve outside the folder are
 * skipped, and existing files are kept unless a later argument reads overwrite. Each download goes
 * to a .part file that is renamed into place, and a failure on one file is logged without stopping
 * the rest.
 */
package de.zendemex.mtide.ant;

import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.webservice.WebServiceUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Downloads all media linked in the given template to the target folder
 * 
 */
public class DownloadLessCMSMedia {

	private static Logger log = Logger.getLogger(DownloadLessCMSMedia.class
			.getName());

	public static void main(String[] args) {
		if (args.length == 0)
			throw new RuntimeException(
					"Please provide the target file as argument.");

		boolean overwrite = false;

		// Later arguments are trimmed and compared case-insensitively, so "OVERWRITE" or "
		// Overwrite " also set the flag.
		for (int i = 1; i < args.length; i++) {
			String arg = args[i].toLowerCase(Locale.ENGLISH).trim();

			if (arg.equals("overwrite")) {
				overwrite = true;
			}
		}

		File mediaFolder = new File(args[0]);
		if (!mediaFolder.exists())
			mediaFolder.mkdirs();

		// taken once the folder exists, so that the URI ends with a slash and media resolve into it
		URI mediaFolderURI = mediaFolder.toURI();

		List<String> excludeList = new ArrayList<String>();

		for (int i = 1; i < args.length; i++)
			excludeList.add(args[i]);

		// find all media files linked by template
		List<URI> ms = null;
		Context context = null;
		try {
			context = WebServiceUtility.createContextFromSystem(log);
			// Any failure in creating the context or loading the list ends the program with a
			// RuntimeException.
			ms = context.loadMediaList().getMediaList();
		} catch (Exception exc) {
			throw new RuntimeException("could not create context: " + exc);
		}

		// One buffer is reused for every download.
		byte[] buffer = new byte[1024];
		for (URI mediaURI : ms) {
			InputStream in = null;
			FileOutputStream fOut = null;

			try {
				URI absWebURI = context.resolveMediaURI(mediaURI);
				URI fileURI = mediaFolderURI.resolve(mediaURI);
				File mediaFile = new File(fileURI);

				if (!isInsideFolder(mediaFolder, mediaFile)) {
					log.warning("media outside target folder: " + mediaURI);
					continue;
				}

				if (!overwrite && mediaFile.exists()) {
					System.out.println("file exists: " + mediaURI);
					continue;
				}

				System.out.println(mediaURI);

				in = absWebURI.toURL().openStream();

				File fileFolder = mediaFile.getParentFile();
				fileFolder.mkdirs();
				// Writing to a .part file first means an interrupted download never leaves a
				// partial file under the final name, where the exists check would later skip it.
				fOut = new FileOutputStream(mediaFile.getAbsolutePath() + ".part");

				for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
					fOut.write(buffer, 0, read);
				}
				
				in.close();
				fOut.close();
				
				File partFile = new File(mediaFile.getAbsolutePath() + ".part");
				if (!partFile.renameTo( mediaFile )) {
					// some platforms cannot rename onto an existing file
					mediaFile.delete();
					if (!partFile.renameTo( mediaFile ))
						throw new IOException("could not rename " + partFile + " to " + mediaFile);
				}
				
			} catch (Exception exc) {
				log.warning("could not load media " + mediaURI);
				exc.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		System.out.println("-- fertig --");
	}

	/**
	 * Compares canonical paths, which resolve ".." segments, so a media URI such as ../x lands
	 * outside the folder and is rejected. The separator is appended so that a folder /m does not
	 * accept /m2/file through a plain prefix match.
	 */
	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

}
