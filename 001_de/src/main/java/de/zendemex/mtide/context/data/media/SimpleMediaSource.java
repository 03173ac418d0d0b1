/*
 * Wraps a fixed list of media URIs and returns that same list object, so callers and the owner
 * share any changes made to it.
 */
package de.zendemex.mtide.context.data.media;

import de.zendemex.mtide.context.data.MediaSource;

import java.net.URI;
import java.util.List;

public class SimpleMediaSource implements MediaSource {

    private List<URI> media = null;

    public SimpleMediaSource(List<URI> media) {
        this.media = media;
    }

    public List<URI> getMediaList() {
        return media;
    }
}
