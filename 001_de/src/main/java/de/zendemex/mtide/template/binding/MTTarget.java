package de.zendemex.mtide.template.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse f√ºr MTTargetType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="MTTargetType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="TargetType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Resolution" type="ResolutionType" minOccurs="0"/&gt;
 *         &lt;element name="Stylesheet" type="StylesheetType"/&gt;
 *         &lt;element name="Plugin" type="PluginType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="Font" type="FontType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="MultiTreeSupport" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="Resource" type="ResourceType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="Binding" type="BindingType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="TestData" type="TestDataType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MTTargetType", propOrder = { "resolution", "stylesheet", "plugins",
		"fonts", "multiTreeSupport", "resources", "bindings", "testData" })
@XmlSeeAlso({ JSTarget.class })
public class MTTarget extends Target {

	// Because of FIELD access, JAXB reads and writes these fields directly and never calls the
	// accessors below. A renamed field must also be renamed in the propOrder list above, or
	// building the JAXB context fails. Elements inherited from Target come before these in the
	// XML.
	@XmlElement(name = "Resolution")
	protected Resolution resolution;
	// Marked required, but an unmarshaller without schema validation still accepts a document that
	// lacks it, leaving this null.
	@XmlElement(name = "Stylesheet", required = true)
	protected Stylesheet stylesheet;
	// Each list field stays null until its getter runs or JAXB finds at least one matching
	// element. Code that reads the field directly must check for null.
	@XmlElement(name = "Plugin")
	protected List<Plugin> plugins;
	@XmlElement(name = "Font")
	protected List<Font> fonts;
	protected Boolean multiTreeSupport;
	@XmlElement(name = "Resource")
	protected List<Resource> resources;
	@XmlElement(name = "Binding")
	protected List<Binding> bindings;
	@XmlElement(name = "TestData")
	protected List<TestData> testData;

	/**
	 * Ruft den Wert der resolution-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Resolution }
	 * 
	 */
	public Resolution getResolution() {
		return resolution;
	}

	/**
	 * Legt den Wert der resolution-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link Resolution }
	 * 
	 */
	public void setResolution(Resolution value) {
		this.resolution = value;
	}

	/**
	 * Ruft den Wert der stylesheet-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Stylesheet }
	 * 
	 */
	public Stylesheet getStylesheet() {
		return stylesheet;
	}

	/**
	 * Legt den Wert der stylesheet-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link Stylesheet }
	 * 
	 */
	public void setStylesheet(Stylesheet value) {
		this.stylesheet = value;
	}

	/**
	 * Gets the value of the plugins property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the plugins property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPlugins().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Plugin }
	 * 
	 * 
	 */
	public List<Plugin> getPlugins() {
		// Creates the list on first call and returns the same live list after that. Adding to it
		// changes what is marshalled, which is why there is no setter.
		if (plugins == null) {
			plugins = new ArrayList<Plugin>();
		}
		return this.plugins;
	}

	/**
	 * Gets the value of the fonts property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the fonts property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getFonts().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Font }
	 * 
	 * {@link Font }
	 * 
	 * 
	 */
	public List<Font> getFonts() {
		if (fonts == null) {
			fonts = new ArrayList<Font>();
		}
		return this.fonts;
	}

	/**
	 * Ruft den Wert der multiTreeSupport-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isMultiTreeSupport() {
		// Null means the element was absent. Unboxing this into a boolean without a check throws
		// NullPointerException.
		return multiTreeSupport;
	}

	/**
	 * Legt den Wert der multiTreeSupport-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setMultiTreeSupport(Boolean value) {
		this.multiTreeSupport = value;
	}

	/**
	 * Gets the value of the resources property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the resources property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getResources().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Resource }
	 * 
	 * 
	 */
	public List<Resource> getResources() {
		if (resources == null) {
			resources = new ArrayList<Resource>();
		}
		return this.resources;
	}

	/**
	 * Gets the value of the bindings property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the bindings property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getBindings().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Binding }
	 * 
	 * {@link Binding }
	 * 
	 * 
	 */
	public List<Binding> getBindings() {
		if (bindings == null) {
			bindings = new ArrayList<Binding>();
		}
		return this.bindings;
	}

	/**
	 * Gets the value of the testData property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the testData property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTestData().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link TestData }
	 * 
	 * {@link TestData }
	 * 
	 * 
	 */
	public List<TestData> getTestData() {
		if (testData == null) {
			testData = new ArrayList<TestData>();
		}
		return this.testData;
	}

}
