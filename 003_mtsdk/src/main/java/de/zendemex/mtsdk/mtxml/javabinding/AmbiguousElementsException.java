package de.zendemex.mtsdk.mtxml.javabinding;

/**
 * thrown if an XML nodde list contains more than one applicable xml elements.
 */
public class AmbiguousElementsException extends Exception {

    /**
     * An explicit serial version keeps the serialized form stable when the class changes.
     */
    private static final long serialVersionUID = 388094576765816577L;

}
