/*
 * Binds one translation: the element's text is the translated value and the required lang
 * attribute gives its language.
 */
package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The translation of a TranslationList entry into one language (lang attribute, text value).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TranslationType", propOrder = { "value" })
public class Translation {

	// The element's entire text content; @XmlValue allows no child elements beside it.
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
