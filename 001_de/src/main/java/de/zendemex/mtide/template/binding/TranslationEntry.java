package de.zendemex.mtide.template.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for EntryType complex type.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EntryType", propOrder = { "translations" })
public class TranslationEntry {

	// JAXB fills this field directly. It stays null until a Translation element is read or
	// getTranslations is first called.
	@XmlElement(name = "Translation")
	protected List<Translation> translations;
	// Unlike the TestData attributes, key is optional, so getKey may return null.
	@XmlAttribute(name = "key")
	protected String key;

	/**
	 * Gets the value of the translations property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the translations property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTranslations().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Translation }
	 * 
	 * 
	 */
	public List<Translation> getTranslations() {
		// Lazy creation keeps the getter null-free. The list is live, so callers add through it
		// because there is no setter.
		if (translations == null) {
			translations = new ArrayList<Translation>();
		}
		return this.translations;
	}

	/**
	 * Gets the value of the key property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Sets the value of the key property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setKey(String value) {
		this.key = value;
	}

}
