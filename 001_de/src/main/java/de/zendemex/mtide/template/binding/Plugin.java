package de.zendemex.mtide.template.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse f√ºr PluginType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="PluginType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Library" type="PluginLibraryType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="architecture" use="required" type="ArchitectureType" /&gt;
 *       &lt;attribute name="file" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PluginType", propOrder = { "library" })
public class Plugin {

	// Library elements keep document order. The field stays null until getLibrary is called or a
	// Library element is read.
	@XmlElement(name = "Library")
	protected List<PluginLibrary> library;
	// Required attributes, but without validation either one may still be null after
	// unmarshalling.
	@XmlAttribute(name = "architecture", required = true)
	protected Architecture architecture;
	// The anyURI schema type affects only the schema. The value is kept as the raw attribute
	// string and is neither parsed nor resolved here.
	@XmlAttribute(name = "file", required = true)
	@XmlSchemaType(name = "anyURI")
	protected String file;

	/**
	 * Gets the value of the library property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the library property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getLibrary().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link PluginLibrary }
	 * 
	 * 
	 */
	public List<PluginLibrary> getLibrary() {
		if (library == null) {
			library = new ArrayList<PluginLibrary>();
		}
		return this.library;
	}

	/**
	 * Ruft den Wert der architecture-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Architecture }
	 * 
	 */
	public Architecture getArchitecture() {
		return architecture;
	}

	/**
	 * Legt den Wert der architecture-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link Architecture }
	 * 
	 */
	public void setArchitecture(Architecture value) {
		this.architecture = value;
	}

	/**
	 * Ruft den Wert der file-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFile() {
		return file;
	}

	/**
	 * Legt den Wert der file-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setFile(String value) {
		this.file = value;
	}

}
