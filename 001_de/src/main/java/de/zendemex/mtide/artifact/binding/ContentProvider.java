/*
 * JAXB binding for ContentProviderType, carrying only an optional href attribute typed as anyURI.
 */
package de.zendemex.mtide.artifact.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentProviderType")
public class ContentProvider {

    @XmlAttribute(name = "href")
    @XmlSchemaType(name = "anyURI")
    protected String href;

    /**
     * Returns an empty string instead of null when the attribute is missing, so callers can use
     * string methods without a null check.
     */
    public String getHref() {
        if (href == null) {
            return "";
        } else {
            return href;
        }
    }

    public void setHref(String value) {
        this.href = value;
    }

}
