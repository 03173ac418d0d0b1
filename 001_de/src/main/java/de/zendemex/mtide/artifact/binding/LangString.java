/*
 * JAXB binding for a string element in the options namespace, whose text content is value and
 * whose optional lang attribute is a LangType.
 */
package de.zendemex.mtide.artifact.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LangString", namespace = "http://www.zendemex.de/options", propOrder = { "value" })
public class LangString {

    // @XmlValue maps the element's text body, so propOrder lists only value; lang is an attribute
    // and takes no place in the order.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "lang")
    protected LangType lang;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LangType getLang() {
        return lang;
    }

    public void setLang(LangType value) {
        this.lang = value;
    }

}
