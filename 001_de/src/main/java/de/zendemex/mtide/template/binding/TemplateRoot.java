package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse f√ºr TemplateRootType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="TemplateRootType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;attribute name="dir" type="{http://www.w3.org/2001/XMLSchema}anyURI" default="appTemplates/" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TemplateRootType")
public class TemplateRoot {

	@XmlAttribute(name = "dir")
	@XmlSchemaType(name = "anyURI")
	protected String dir;

	/**
	 * Ruft den Wert der dir-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDir() {
		// A missing dir reads as "appTemplates/", trailing slash included. The field stays null,
		// so marshalling omits the attribute.
		if (dir == null) {
			return "appTemplates/";
		} else {
			return dir;
		}
	}

	/**
	 * Legt den Wert der dir-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDir(String value) {
		this.dir = value;
	}

}
