/*
 * Declares a source that exposes media resources as a list of URIs.
 */
package de.zendemex.mtide.context.data;

import java.net.URI;
import java.util.List;

public interface MediaSource {
    List<URI> getMediaList();
}
