package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java-Klasse f√ºr NamedValueType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="NamedValueType"&gt;
 *   &lt;simpleContent&gt;
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema&gt;string"&gt;
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" default="" /&gt;
 *       &lt;attribute name="editable" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" /&gt;
 *       &lt;attribute name="previewImage" type="{http://www.w3.org/2001/XMLSchema}anyURI" default="" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/simpleContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NamedValueType", propOrder = { "value" })
public class NamedValue {

	// Binds the element's text content. With @XmlValue present, the type may carry only attributes
	// besides it, no child elements.
	@XmlValue
	protected String value;
	@XmlAttribute(name = "name")
	protected String name;
	@XmlAttribute(name = "editable")
	protected Boolean editable;
	@XmlAttribute(name = "previewImage")
	@XmlSchemaType(name = "anyURI")
	protected String previewImage;

	/**
	 * Ruft den Wert der value-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Legt den Wert der value-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Ruft den Wert der name-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		// A missing name reads as "" to match the schema default. The field itself stays null, so
		// marshalling omits the attribute, and setName(null) restores the default.
		if (name == null) {
			return "";
		} else {
			return name;
		}
	}

	/**
	 * Legt den Wert der name-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Ruft den Wert der editable-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isEditable() {
		// An absent editable attribute reads as true, the schema default. Passing null to
		// setEditable brings that default back.
		if (editable == null) {
			return true;
		} else {
			return editable;
		}
	}

	/**
	 * Legt den Wert der editable-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setEditable(Boolean value) {
		this.editable = value;
	}

	/**
	 * Ruft den Wert der previewImage-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPreviewImage() {
		// Same rule as the name: absent reads as "", but nothing is written back.
		if (previewImage == null) {
			return "";
		} else {
			return previewImage;
		}
	}

	/**
	 * Legt den Wert der previewImage-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setPreviewImage(String value) {
		this.previewImage = value;
	}

}
