package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Describes how the MTTemplate is deployed in JavaScript. 
 * 		  
 * <p>Java class for JSDeployment complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="JSDeployment">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="sceneFile" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JSDeployment")
public class JSDeployment {

    /**
     * Required. The value is kept as raw anyURI text; a missing sceneFile fails schema validation.
     */
    @XmlAttribute(name = "sceneFile", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String sceneFile;

    /**
     * Gets the value of the sceneFile property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSceneFile() {
        return sceneFile;
    }

    /**
     * Sets the value of the sceneFile property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSceneFile(String value) {
        this.sceneFile = value;
    }

}
