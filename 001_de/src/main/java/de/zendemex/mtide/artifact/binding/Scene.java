/*
 * JAXB binding for SceneType, holding only the required path attribute, an anyURI kept as a plain
 * string with no URI check.
 */
package de.zendemex.mtide.artifact.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SceneType")
public class Scene {

    @XmlAttribute(name = "path", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String path;

    /**
     * Returns null when the attribute was missing from the document that was read.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

}
