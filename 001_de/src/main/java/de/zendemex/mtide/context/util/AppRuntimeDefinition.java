package de.zendemex.mtide.context.util;

import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.exporter.ExporterUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Class to keep track of relevant files for multitouch app execution.<br/>
 * The file list is taken from
 * {@link AppRuntimeDefinitionGenerated#RUNTIME_FILES}<br/>
 * The files are resolved against a runtime root and packaged into an
 * app runtime archive.
 * 
 */
public class AppRuntimeDefinition {

    /**
     * Logger shared by the static initializer and the packaging methods.
     */
    private static Logger log = Logger.getLogger(AppRuntimeDefinition.class
            .getName());

    /**
     * Relative URIs of every file packed into the runtime archive, in archive order; filled once
     * by the static block.
     */
    private static List<URI> runtimeFiles = new ArrayList<>();
    private static URI manifestURI = null;
    private static URI startupURI = null;

    static {
        try {
            // One entry that does not parse as a URI stops the block: that entry and everything
            // after it stay unset, including manifestURI and startupURI, and the problem is only
            // logged.
            for (String file : AppRuntimeDefinitionGenerated.RUNTIME_FILES) {
                runtimeFiles.add(new URI(file));
            }

            runtimeFiles.add(new URI("META-INF/MANIFEST.MF"));
            // Stored as "appRuntime/appRuntime.jar" in the archive, which is the path startupURI
            // points to.
            runtimeFiles.add(new URI("appRuntime.jar"));

            manifestURI = new URI("META-INF/MANIFEST.MF");
            startupURI = new URI("appRuntime/appRuntime.jar");
        } catch (Exception e) {
            log.warning("could not create app runtime definition URIs: " + e);
        }
    }

    /**
     * @return relative URI of the app runtime startup jar
     */
    public static URI getStartupJar() {
        return startupURI;
    }

    /**
     * Extract the apps sdk version from its runtime MANIFEST.MF
     * 
     * @param runtimeRoot
     *            root of the application runtime files
     * @return the sdk version, or null if the manifest has none
     * @throws ContextException
     */
    public static String retrieveSDKVersion(URI runtimeRoot)
            throws ContextException {
        // URI.resolve keeps the root's last path segment only if the root ends with a slash:
        // "file:/opt/rt/" gives "file:/opt/rt/META-INF/MANIFEST.MF", while "file:/opt/rt" gives
        // "file:/opt/META-INF/MANIFEST.MF".
        URI absManufestURI = runtimeRoot.resolve(manifestURI);

        try (InputStream in = absManufestURI.toURL().openStream()) {

            Manifest manifest = new Manifest(in);
            Attributes sdkAttributes = manifest.getMainAttributes();

            String sdkVersion = sdkAttributes
                    .getValue("Implementation-Version");
            if (sdkVersion != null)
                return sdkVersion;
            log.warning("no sdk version found in manifest");
            return null;

        } catch (Exception e) {
            // Any I/O or manifest parse failure reaches the caller as a ContextException.
            throw new ContextException(e);
        }
    }

    /**
     * Create the compressed zip archive of an application runtime.
     * 
     * @param runtimeRoot
     *            root of the application runtime files
     * @return the temporary zip file
     * @throws ContextException
     */
    public static File loadAppRuntimeArchive(URI runtimeRoot)
            throws ContextException {
        ZipOutputStream out = null;
        File zipFile = null;

        // prepare zip container file in temp folder
        try {
            // The temp file is handed to the caller and is not deleted here.
            zipFile = File.createTempFile("appRuntime", ".zip");

            FileOutputStream fout = new FileOutputStream(zipFile);
            out = new ZipOutputStream(fout);

        } catch (Exception e) {
            throw new ContextException(e);
        }

        log.info("packaging app runtime to " + zipFile);

        // zip files needed for an application artifact to execute
        byte[] buffer = new byte[1024];

        // A file that is missing or unreadable is logged and skipped, so the archive can hold
        // fewer entries than runtimeFiles.
        for (URI uri : runtimeFiles) {
            try {
                // real location resolved against the runtime root URI
                URI absURI = runtimeRoot.resolve(uri);
                URL url = absURI.toURL();
                InputStream in = url.openStream();

                // Every entry is prefixed, e.g. "mtsdk.jar" becomes "appRuntime/mtsdk.jar".
                out.putNextEntry(new ZipEntry("appRuntime/" + uri.toString()));
                ExporterUtility.writeFromToUsingBuffer(in, out, buffer);
                in.close();
            } catch (Exception e) {
                log.warning("could not include file " + uri + " to app runtime: " + e);
            }
        }

        try {
            // Closing writes the zip's central directory; without it the file cannot be read as an
            // archive.
            out.close();
        } catch (Exception e) {
            throw new ContextException(e);
        }

        return zipFile;
    }

}
