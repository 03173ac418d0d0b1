package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Export target description
 * 
 * <p>Java class for ExportTargetType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ExportTargetType">
 *   &lt;complexContent>
 *     &lt;extension base="{}TargetType">
 *       &lt;sequence>
 *       &lt;/sequence>
 *       &lt;attribute name="includeMedia" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="includeXml" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="includeJson" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="includeExportAdapters" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExportTargetType")
public class ExportTarget
    extends Target
{

    /**
     * All four flags stay null when absent and are then omitted on output.
     */
    @XmlAttribute(name = "includeMedia")
    protected Boolean includeMedia;
    @XmlAttribute(name = "includeXml")
    protected Boolean includeXml;
    @XmlAttribute(name = "includeJson")
    protected Boolean includeJson;
    @XmlAttribute(name = "includeExportAdapters")
    protected Boolean includeExportAdapters;

    /**
     * Gets the value of the includeMedia property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isIncludeMedia() {
        // Absent include flags read as true, the opposite of ExportAdapter's flags. Only an
        // explicit false excludes anything.
        if (includeMedia == null) {
            return true;
        } else {
            return includeMedia;
        }
    }

    /**
     * Sets the value of the includeMedia property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setIncludeMedia(Boolean value) {
        // Passing null drops the attribute, which reads back as true rather than false.
        this.includeMedia = value;
    }

    /**
     * Gets the value of the includeXml property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isIncludeXml() {
        // Defaults to true, like the other include flags.
        if (includeXml == null) {
            return true;
        } else {
            return includeXml;
        }
    }

    /**
     * Sets the value of the includeXml property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setIncludeXml(Boolean value) {
        this.includeXml = value;
    }

    /**
     * Gets the value of the includeJson property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isIncludeJson() {
        if (includeJson == null) {
            return true;
        } else {
            return includeJson;
        }
    }

    /**
     * Sets the value of the includeJson property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setIncludeJson(Boolean value) {
        this.includeJson = value;
    }

    /**
     * Gets the value of the includeExportAdapters property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isIncludeExportAdapters() {
        // Defaults to true, like the other include flags.
        if (includeExportAdapters == null) {
            return true;
        } else {
            return includeExportAdapters;
        }
    }

    /**
     * Sets the value of the includeExportAdapters property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setIncludeExportAdapters(Boolean value) {
        this.includeExportAdapters = value;
    }

}
