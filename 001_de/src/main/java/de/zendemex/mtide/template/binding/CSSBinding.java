package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A selector-specific static CSS property value. Mainly used to redirect font data. 
 * 
 * <p>Java class for CSSBindingType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CSSBindingType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="parameter" use="required" type="{http://www.w3.org/2001/XMLSchema}Name" />
 *       &lt;attribute name="index" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="select" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="property" use="required" type="{http://www.w3.org/2001/XMLSchema}Name" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CSSBindingType")
public class CSSBinding {

    /**
     * parameter, select and property are all required. Validation rejects a CSSBinding that lacks
     * any of them.
     */
    @XmlAttribute(name = "parameter", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "Name")
    protected String parameter;
    /**
     * Optional. It stays null when absent and is omitted on output.
     */
    @XmlAttribute(name = "index")
    protected Integer index;
    @XmlAttribute(name = "select", required = true)
    protected String select;
    @XmlAttribute(name = "property", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "Name")
    protected String property;

    /**
     * Gets the value of the parameter property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParameter() {
        return parameter;
    }

    /**
     * Sets the value of the parameter property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setParameter(String value) {
        this.parameter = value;
    }

    /**
     * Gets the value of the index property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public int getIndex() {
        // An absent index reads as 0, unlike Binding, which returns -1. Absent and an explicit 0
        // cannot be told apart here.
        if (index == null) {
            return  0;
        } else {
            return index;
        }
    }

    /**
     * Sets the value of the index property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setIndex(Integer value) {
        this.index = value;
    }

    /**
     * Selects a variable from the template context that will be used as a replacement of the given
     *                 property for the selected part of the document. 
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSelect() {
        return select;
    }

    /**
     * Sets the value of the select property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSelect(String value) {
        this.select = value;
    }

    /**
     * The property to be changed. The value from the context (see select) will replace the current value. 
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProperty() {
        return property;
    }

    /**
     * Sets the value of the property property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setProperty(String value) {
        this.property = value;
    }

}
