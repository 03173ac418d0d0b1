package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Direct binding of a parameter (or property) to a variable in the data adapter. This
 *             can be used to "inject" new information into the MTTemplate. 
 *           
 * 		  
 * <p>Java class for BindingType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="BindingType">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="type" use="required" type="{}bindingType" />
 *       &lt;attribute name="parameter" type="{http://www.w3.org/2001/XMLSchema}Name" />
 *       &lt;attribute name="index" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="select" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="property" type="{http://www.w3.org/2001/XMLSchema}Name" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BindingType", propOrder = {
    "value"
})
public class Binding {

    // The element's text content, as opposed to its attributes.
    @XmlValue
    protected String value;
    // Required attribute. With the schema set, reading or writing a Binding without a type throws
    // JAXBException.
    @XmlAttribute(name = "type", required = true)
    protected BindingType type;
    // CollapsedStringAdapter trims the value and collapses inner whitespace, so " a  b " is read
    // as "a b". The same applies to property.
    @XmlAttribute(name = "parameter")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "Name")
    protected String parameter;
    // Stays null when the attribute is absent, and is then omitted on output.
    @XmlAttribute(name = "index")
    protected Integer index;
    @XmlAttribute(name = "select")
    protected String select;
    @XmlAttribute(name = "property")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "Name")
    protected String property;

    /**
     * Gets the value of the value property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return possible object is {@link BindingType }
     * 
     */
    public BindingType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value allowed object is {@link BindingType }
     * 
     */
    public void setType(BindingType value) {
        this.type = value;
    }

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
        // An absent index reads as -1, unlike CSSBinding and Font, which report 0. -1 can
        // therefore mean "no index given".
        if (index == null) {
            return -1;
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
        // Passing null removes the attribute again, and getIndex returns -1.
        this.index = value;
    }

    /**
     * Refers to a variable form the binding context. 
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
     * Gets the value of the property property.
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
