/*
 * Binds one parameter value: the element's text is the value, kept as an unparsed string, and the
 * required name attribute names the parameter.
 */
package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The value of the parameter that the name attribute names, as text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterValueType", propOrder = { "value" })
public class ParameterValue {

	// Kept as text whatever the parameter's type; turning it into a number, colour or the like is
	// left to the reader of the binding.
	@XmlValue
	protected String value;
	@XmlAttribute(name = "name", required = true)
	protected String name;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

}
