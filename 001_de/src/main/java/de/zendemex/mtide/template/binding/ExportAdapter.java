package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Static description of an export adapter.
 * 
 * <p>Java class for ExportAdapterType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ExportAdapterType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="xsltFile" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *       &lt;attribute name="outputFileName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="excel" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="excludeIntermediateXML" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExportAdapterType")
public class ExportAdapter {

    /**
     * xsltFile and outputFileName are required. xsltFile is kept as raw anyURI text and is not
     * resolved here.
     */
    @XmlAttribute(name = "xsltFile", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String xsltFile;
    @XmlAttribute(name = "outputFileName", required = true)
    protected String outputFileName;
    /**
     * Both flags stay null when absent and are then omitted on output.
     */
    @XmlAttribute(name = "excel")
    protected Boolean excel;
    @XmlAttribute(name = "excludeIntermediateXML")
    protected Boolean excludeIntermediateXML;

    /**
     * Gets the value of the xsltFile property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getXsltFile() {
        return xsltFile;
    }

    /**
     * Sets the value of the xsltFile property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setXsltFile(String value) {
        this.xsltFile = value;
    }

    /**
     * Gets the value of the outputFileName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOutputFileName() {
        return outputFileName;
    }

    /**
     * Sets the value of the outputFileName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOutputFileName(String value) {
        this.outputFileName = value;
    }

    /**
     * Gets the value of the excel property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isExcel() {
        // An absent excel flag reads as false, so absent and an explicit false cannot be told
        // apart.
        if (excel == null) {
            return false;
        } else {
            return excel;
        }
    }

    /**
     * Sets the value of the excel property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setExcel(Boolean value) {
        // Passing null removes the attribute, and isExcel returns false again.
        this.excel = value;
    }

    /**
     * Gets the value of the excludeIntermediateXML property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isExcludeIntermediateXML() {
        // An absent flag reads as false, the same default as excel.
        if (excludeIntermediateXML == null) {
            return false;
        } else {
            return excludeIntermediateXML;
        }
    }

    /**
     * Sets the value of the excludeIntermediateXML property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setExcludeIntermediateXML(Boolean value) {
        this.excludeIntermediateXML = value;
    }

}
