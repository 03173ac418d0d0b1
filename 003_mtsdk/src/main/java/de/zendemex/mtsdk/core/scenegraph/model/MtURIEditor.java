package de.zendemex.mtsdk.core.scenegraph.model;

import java.net.URI;

/**
 * URI editors can modify the source URIs of media containers. A container gets access to an editor
 * through
 * {@link de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor#acceptMediaURIEditor(MtURIEditor)}.
 * 
 */
public interface MtURIEditor {
    /**
     * Input and output are both URIs, so editors can be chained, each receiving the previous
     * result.
     */
    public abstract URI editURI(URI uri);
}
