package de.zendemex.mtsdk.mtxml.defaults;

/**
 * base interface for all default value definition in the MtXmlSchema (i.e. default node values and default property values).
 */
public interface DefaultValue {

    /**
     * @return the text representation of the default value.
     */
    public String getTextRep();

}
