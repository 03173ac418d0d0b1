package de.zendemex.mtsdk.core.scenegraph.model;

import java.net.URI;

/**
 * A URI resolver interface maps mt project relative pathnames to absolute URIs (which may or may not
 * be on the web). The implementations should be aware of all {@link MtURIEditor}s bound to this
 * project.
 *
 */
public interface MtURIResolver {
    /**
     * MtProject implements this; relative input is taken against the base URI from setBaseURI,
     * which ends with a slash.
     */
    public abstract URI resolveURI(URI relativeURI);
}
