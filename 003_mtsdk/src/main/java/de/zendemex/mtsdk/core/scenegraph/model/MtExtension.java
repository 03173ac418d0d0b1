package de.zendemex.mtsdk.core.scenegraph.model;

/**
 * Marker interface for all extensions backed by an xsd file.
 */
public interface MtExtension {

    /**
     * @return url of the xsd file of the plugin, may return the empty string to denote that no xsd file
     *         is used
     */
    public String getXsdFileName();
}
