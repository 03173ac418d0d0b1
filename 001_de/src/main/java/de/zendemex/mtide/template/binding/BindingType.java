package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Specifies the binding types
 * 
 * <p>Java class for bindingType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="bindingType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Property"/>
 *     &lt;enumeration value="FontProperties"/>
 *     &lt;enumeration value="BoldFontProperties"/>
 *     &lt;enumeration value="ItalicFontProperties"/>
 *     &lt;enumeration value="HeaderFontProperties"/>
 *     &lt;enumeration value="Transformation"/>
 *     &lt;enumeration value="Script"/>
 *     &lt;enumeration value="Persistence"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "bindingType")
@XmlEnum
public enum BindingType {

    Property,

    /**
     * Font properties: family name, style (bold/italic)
     * 
     */
    FontProperties,

    /**
     * Bold font properties: family name, strength/size
     * 
     */
    BoldFontProperties,

    /**
     * Italic font properties: family name, strength/size 
     * 
     */
    ItalicFontProperties,

    /**
     * Header font properties: family name, strength/size 
     * 
     */
    HeaderFontProperties,
    Transformation,
    Script,
    Persistence;

    /**
     * The XML literal is the constant name. Renaming a constant changes the accepted XML text.
     */
    public String value() {
        return name();
    }

    /**
     * Unknown text throws IllegalArgumentException, and null throws NullPointerException, as with
     * any Enum.valueOf.
     */
    public static BindingType fromValue(String v) {
        return valueOf(v);
    }

}
