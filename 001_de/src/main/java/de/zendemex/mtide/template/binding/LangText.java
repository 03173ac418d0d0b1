package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A text in one language: the element's text is the value, the attribute lang its language code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LangTextType", propOrder = { "value" })
public class LangText {

	@XmlValue
	protected String value;
	@XmlAttribute(name = "lang", required = true)
	protected String lang;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String value) {
		this.lang = value;
	}

}
