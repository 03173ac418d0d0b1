/*
 * Lists the architecture kinds a template can name, mapped to the XML schema type
 * architectureType, where each constant's name is its XML text.
 */
package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Registered architecture types
 * 
 */
@XmlType(name = "architectureType")
@XmlEnum
public enum Architecture {


    Java,


    /**
     * Denotes an HTML5 (+JavaScript) architecture
     */
    HTML5;

	public String value() {
        return name();
    }

    /**
     * Matching is exact and case-sensitive through valueOf, so an unknown string throws
     * IllegalArgumentException.
     */
    public static Architecture fromValue(String v) {
        return valueOf(v);
    }
}
