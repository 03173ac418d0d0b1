/*
 * JAXB binding for TranslationType: three required string attributes, lang, cap and val, read and
 * written on a Translation element.
 */
package de.zendemex.mtide.artifact.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TranslationType")
public class InfoTranslation {

    /**
     * required only describes the schema and unmarshalling does not enforce it here, so each
     * getter can return null when its attribute is absent.
     */
    @XmlAttribute(name = "lang", required = true)
    protected String lang;
    @XmlAttribute(name = "cap", required = true)
    protected String cap;
    @XmlAttribute(name = "val", required = true)
    protected String val;

    public String getLang() {
        return lang;
    }

    public void setLang(String value) {
        this.lang = value;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String value) {
        this.cap = value;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String value) {
        this.val = value;
    }

}
