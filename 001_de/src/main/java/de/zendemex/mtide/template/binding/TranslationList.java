package de.zendemex.mtide.template.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for TranslationListType complex type.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TranslationListType", propOrder = { "entries" })
public class TranslationList {

	// Holds Entry elements in document order. It is null while no Entry has been read or
	// requested.
	@XmlElement(name = "Entry")
	protected List<TranslationEntry> entries;

	/**
	 * Gets the value of the entries property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the entries property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getEntries().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TranslationEntry }
	 * 
	 * 
	 */
	public List<TranslationEntry> getEntries() {
		// An absent Entry list reads as an empty list, never null. The same instance is kept
		// afterwards.
		if (entries == null) {
			entries = new ArrayList<TranslationEntry>();
		}
		return this.entries;
	}

}
