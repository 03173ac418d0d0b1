/*
 * Loads an image from a URI: absolute non-file URIs are read through URL.openStream, file and
 * relative URIs from the local file system, and the stream is decoded by ImageUtils.readImage. I/O
 * errors become a StageException.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.URIData;
import de.zendemex.mtsdk.util.imaging.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class UriToImageStage extends DownloadStage<URIData, BufferedImageData> {
    @Override
    protected BufferedImageData process(URIData input) throws StageException {
        InputStream in = null;
        try {
            URI uri = input.getURI();
            // A URI without a scheme, such as images/logo.png, falls through to getPath and
            // resolves against the working directory.
            if (uri.isAbsolute() && !"file".equals(uri.getScheme())) {
                in = uri.toURL().openStream();
            } else if ("file".equals(uri.getScheme())) {
                in = new FileInputStream(new File(uri.getSchemeSpecificPart()));
            } else {
                in = new FileInputStream(new File(uri.getPath()));
            }
            return new BufferedImageData(input.getDebugName(), ImageUtils.readImage(in));
        } catch (IOException e) {
            throw new StageException(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // A failure to close is only printed, so it never replaces the returned image or
                // the exception already thrown.
                e.printStackTrace();
            }
        }
    }
}
