/*
 * Binds one key/value attribute pair of an artifact's XML; with field access JAXB reads and writes
 * the two fields directly, so the accessors are not needed for binding.
 */
package de.zendemex.mtide.artifact.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One context property of an artifact: a key and its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PropertyType")
public class Property {

    @XmlAttribute(name = "key", required = true)
    protected String key;
    /**
     * Optional, unlike key, so it stays null when the attribute is absent.
     */
    @XmlAttribute(name = "value")
    protected String value;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
