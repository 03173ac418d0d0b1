package de.zendemex.mtide.template.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ChoiceType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ChoiceType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Value" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}ReferencedValueList" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChoiceType", propOrder = {
    "values",
    "referencedValues"
})
public class Choice {

    // Each Value element becomes one NamedValue, in document order. On output all Values are
    // written before any ReferencedValueList, following propOrder.
    @XmlElement(name = "Value")
    protected List<NamedValue> values;
    // Both lists may be empty, since the schema sets minOccurs="0" for each.
    @XmlElement(name = "ReferencedValueList")
    protected List<ReferencedValueList> referencedValues;

    /**
     * Gets the value of the values property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the values property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getValues().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NamedValue }
     * 
     * 
     */
    public List<NamedValue> getValues() {
        // Created on first access, so the getter never returns null. An empty list writes no Value
        // elements.
        if (values == null) {
            values = new ArrayList<NamedValue>();
        }
        return this.values;
    }

    /**
     * Gets the value of the referencedValues property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the referencedValues property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getReferencedValues().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ReferencedValueList }
     * 
     * 
     */
    public List<ReferencedValueList> getReferencedValues() {
        // Same lazy creation. Callers add to the returned list directly because there is no
        // setter.
        if (referencedValues == null) {
            referencedValues = new ArrayList<ReferencedValueList>();
        }
        return this.referencedValues;
    }

}
