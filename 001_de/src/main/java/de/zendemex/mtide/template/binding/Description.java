/*
 * Binds a template description through JAXB field access. Name, author, company and web are
 * attributes, and only name is marked required. Any number of Text elements, one per language, are
 * collected into a single list.
 */
package de.zendemex.mtide.template.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Describes a template: its name, author, company and web address, and a text per language.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DescriptionType", propOrder = { "text" })
public class Description {

	// Has no setter and stays null after unmarshalling a description without Text elements;
	// getText() is the only way to reach or fill it.
	@XmlElement(name = "Text")
	protected List<LangText> text;
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "author")
	protected String author;
	@XmlAttribute(name = "company")
	protected String company;
	@XmlAttribute(name = "web")
	protected String web;

	/**
	 * Returns the live list of texts, created on first call.
	 */
	public List<LangText> getText() {
		// Created lazily, so callers never see null and add texts to the returned list itself,
		// which is the field's own list.
		if (text == null) {
			text = new ArrayList<LangText>();
		}
		return this.text;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String value) {
		this.author = value;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String value) {
		this.company = value;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String value) {
		this.web = value;
	}

}
