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
 * Java-Klasse f√ºr StylesheetType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="StylesheetType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="JavaExtension" type="JavaExtensionType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="main" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" /&gt;
 *       &lt;attribute name="detail" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" /&gt;
 *       &lt;attribute name="processor" use="required" type="processorType" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StylesheetType", propOrder = { "javaExtensions" })
public class Stylesheet {

	// JavaExtension elements keep document order. Call getJavaExtensions instead of reading this
	// field, which may be null.
	@XmlElement(name = "JavaExtension")
	protected List<JavaExtension> javaExtensions;
	// The main and detail attributes are both required anyURI values, kept as raw strings and not
	// resolved here.
	@XmlAttribute(name = "main", required = true)
	@XmlSchemaType(name = "anyURI")
	protected String main;
	@XmlAttribute(name = "detail", required = true)
	@XmlSchemaType(name = "anyURI")
	protected String detail;
	// Processor has XSLT as its only constant. It may still be null when the attribute was absent
	// and validation is off.
	@XmlAttribute(name = "processor", required = true)
	protected Processor processor;

	/**
	 * Gets the value of the javaExtensions property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the javaExtensions property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getJavaExtensions().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link JavaExtension }
	 * 
	 * 
	 */
	public List<JavaExtension> getJavaExtensions() {
		// Returns the live list, creating it on first call.
		if (javaExtensions == null) {
			javaExtensions = new ArrayList<JavaExtension>();
		}
		return this.javaExtensions;
	}

	/**
	 * Ruft den Wert der main-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMain() {
		return main;
	}

	/**
	 * Legt den Wert der main-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setMain(String value) {
		this.main = value;
	}

	/**
	 * Ruft den Wert der detail-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDetail() {
		return detail;
	}

	/**
	 * Legt den Wert der detail-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDetail(String value) {
		this.detail = value;
	}

	/**
	 * Ruft den Wert der processor-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Processor }
	 * 
	 */
	public Processor getProcessor() {
		return processor;
	}

	/**
	 * Legt den Wert der processor-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link Processor }
	 * 
	 */
	public void setProcessor(Processor value) {
		this.processor = value;
	}

}
