/*
 * Binds one meta data entry: the element's text content becomes value and the required key
 * attribute names it.
 */
package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * One meta data entry: the text value stored under the key attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MetaDataEntryType", propOrder = { "value" })
public class MetaDataEntry {

	// The whole text content of the element; because of @XmlValue the element can hold no child
	// elements.
	@XmlValue
	protected String value;
	@XmlAttribute(name = "key", required = true)
	protected String key;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		this.key = value;
	}

}
