/*
 * Binds the options schema's language codes de and en to constants; value gives a constant's code
 * and fromValue the constant for a code.
 */
package de.zendemex.mtide.artifact.binding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The language of an option's name (a LangString).
 */
@XmlType(name = "LangType", namespace = "http://www.zendemex.de/options")
@XmlEnum
public enum LangType {

    @XmlEnumValue("de")
    DE("de"),
    @XmlEnumValue("en")
    EN("en");

    private final String value;

    LangType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Null or any code but de and en throws IllegalArgumentException.
     */
    public static LangType fromValue(String v) {
        for (LangType c : LangType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
