package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Static description of a data-adapter.
 * 
 * <p>Java class for DataAdapterType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DataAdapterType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="file" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *       &lt;attribute name="processor" use="required" type="{}processor" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataAdapterType")
public class DataAdapter {

    /**
     * All three attributes are required. With the schema set, a null field makes loading or
     * storing throw JAXBException.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * Kept as the raw anyURI text. Nothing in this class resolves it against the template root.
     */
    @XmlAttribute(name = "file", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String file;
    /**
     * The attribute text must match a literal of the processor schema type, or validation fails.
     */
    @XmlAttribute(name = "processor", required = true)
    protected Processor processor;

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the file property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFile() {
        return file;
    }

    /**
     * Sets the value of the file property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setFile(String value) {
        this.file = value;
    }

    /**
     * Gets the value of the processor property.
     * 
     * @return possible object is {@link Processor }
     * 
     */
    public Processor getProcessor() {
        return processor;
    }

    /**
     * Sets the value of the processor property.
     * 
     * @param value allowed object is {@link Processor }
     * 
     */
    public void setProcessor(Processor value) {
        this.processor = value;
    }

}
