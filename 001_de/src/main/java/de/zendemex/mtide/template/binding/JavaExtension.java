package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Describes where the Java program can be found. A file is expected.
 * 		  
 * <p>Java class for JavaExtensionType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="JavaExtensionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="jar" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JavaExtensionType")
public class JavaExtension {

    /**
     * Optional in the schema, so getJar returns null when the attribute is absent. The value is
     * kept as raw anyURI text.
     */
    @XmlAttribute(name = "jar")
    @XmlSchemaType(name = "anyURI")
    protected String jar;

    /**
     * Gets the value of the jar property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getJar() {
        return jar;
    }

    /**
     * Sets the value of the jar property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setJar(String value) {
        this.jar = value;
    }

}
