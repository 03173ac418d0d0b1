package de.zendemex.mtsdk.mtxml.javabinding;

/**
 * thrown if an XML node list selects no nodes at all.
 */
public class NoSuchNodeException extends Exception {

    /**
     * An explicit serial version keeps the serialized form stable when the class changes.
     */
    private static final long serialVersionUID = 1845882952788965248L;
    
}
