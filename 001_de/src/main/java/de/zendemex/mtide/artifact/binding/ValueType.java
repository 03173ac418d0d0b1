package de.zendemex.mtide.artifact.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Das hX16rt die name und id fX-¼r eine bestimmte Value (Kind) eines Attributes.
 *
 * <p>Java-Klasse fX-¼r ValueType complex type.
 *
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <p>
 * <pre>
 * &lt;complexType name="ValueType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://www.zendemex.de/options}id"/&gt;
 *         &lt;element ref="{http://www.zendemex.de/options}name"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValueType", namespace = "http://www.zendemex.de/options", propOrder = {
    "id",
    "name"
})
public class ValueType {

    // Required elements, written in propOrder order: id before name.
    @XmlElement(required = true)
    protected String id;
    // Holds one LangString per language variant; it stays null until first read through getName.
    @XmlElement(required = true)
    protected List<LangString> name;

    /**
     * Ruft den Wert der id-Eigenschaft ab.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Legt den Wert der id-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the name property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the name property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getName().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LangString }
     *
     *
     @return
     *     possible object is
     *     {@link LangString }
     *
     */
    public List<LangString> getName() {
        // Created lazily so callers never get null, even when the element was absent or the object
        // is new; callers edit this live list directly.
        if (name == null) {
            name = new ArrayList<LangString>();
        }
        return this.name;
    }

}
