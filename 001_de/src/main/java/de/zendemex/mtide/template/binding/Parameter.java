package de.zendemex.mtide.template.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java-Klasse für ParameterType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ParameterType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Name" type="LangTextType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="ArrayNames" type="LangTextType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="Choice" type="ChoiceType" minOccurs="0"/&gt;
 *         &lt;element name="Range" type="RangeType" minOccurs="0"/&gt;
 *         &lt;element name="Value" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="ValueReference" type="ReferencedValueType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="name" use="required" type="NameType" /&gt;
 *       &lt;attribute name="type" use="required" type="ParameterTypeType" /&gt;
 *       &lt;attribute name="isArray" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterType", propOrder = { "nameTranslations",
		"namesArrayTranslations", "choice", "range", "value", "valueReference" })
public class Parameter {

	// The Name child elements, one LangText each, are kept apart from the name attribute bound
	// further down. Both can be present at once.
	@XmlElement(name = "Name")
	protected List<LangText> nameTranslations;
	@XmlElement(name = "ArrayNames")
	protected List<LangText> namesArrayTranslations;
	@XmlElement(name = "Choice")
	protected Choice choice;
	@XmlElement(name = "Range")
	protected Range range;
	@XmlElement(name = "Value")
	protected String value;
	@XmlElement(name = "ValueReference")
	protected List<ReferencedValue> valueReference;
	// CollapsedStringAdapter trims the attribute on unmarshalling and turns inner whitespace runs
	// into one space, so " my   param " becomes "my param". setName stores its argument unchanged.
	@XmlAttribute(name = "name", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "Name")
	protected String name;
	@XmlAttribute(name = "type", required = true)
	protected ParameterType type;
	// The isArray attribute is bound to the field named array. When it is absent the field stays
	// null and isArray() reports false.
	@XmlAttribute(name = "isArray")
	protected Boolean array;

	/**
	 * Gets the value of the nameTranslations property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the nameTranslations property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getNameTranslations().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link LangText }
	 * 
	 * {@link LangText }
	 * 
	 * 
	 */
	public List<LangText> getNameTranslations() {
		// The list is created on first call. Later calls return the same live list, whose order
		// follows the Name elements.
		if (nameTranslations == null) {
			nameTranslations = new ArrayList<LangText>();
		}
		return this.nameTranslations;
	}

	/**
	 * Gets the value of the namesArrayTranslations property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the namesArrayTranslations property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getNamesArrayTranslations().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link LangText }
	 * 
	 * {@link LangText }
	 * 
	 * 
	 */
	public List<LangText> getNamesArrayTranslations() {
		if (namesArrayTranslations == null) {
			namesArrayTranslations = new ArrayList<LangText>();
		}
		return this.namesArrayTranslations;
	}

	/**
	 * Ruft den Wert der choice-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Choice }
	 * 
	 */
	public Choice getChoice() {
		return choice;
	}

	/**
	 * Legt den Wert der choice-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link Choice }
	 * 
	 */
	public void setChoice(Choice value) {
		this.choice = value;
	}

	/**
	 * Ruft den Wert der range-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Range }
	 * 
	 */
	public Range getRange() {
		return range;
	}

	/**
	 * Legt den Wert der range-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link Range }
	 * 
	 */
	public void setRange(Range value) {
		this.range = value;
	}

	/**
	 * Ruft den Wert der value-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Legt den Wert der value-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value of the valueReference property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the valueReference property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getValueReference().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ReferencedValue }
	 * 
	 * {@link ReferencedValue }
	 * 
	 * 
	 */
	public List<ReferencedValue> getValueReference() {
		if (valueReference == null) {
			valueReference = new ArrayList<ReferencedValue>();
		}
		return this.valueReference;
	}

	/**
	 * Ruft den Wert der name-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Legt den Wert der name-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Ruft den Wert der type-Eigenschaft ab.
	 * 
	 * @return possible object is {@link ParameterType }
	 * 
	 */
	public ParameterType getType() {
		return type;
	}

	/**
	 * Legt den Wert der type-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link ParameterType }
	 * 
	 */
	public void setType(ParameterType value) {
		this.type = value;
	}

	/**
	 * Ruft den Wert der array-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isArray() {
		// The schema default false applies only when reading. A null field is not written out on
		// marshalling.
		if (array == null) {
			return false;
		} else {
			return array;
		}
	}

	/**
	 * Legt den Wert der array-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setArray(Boolean value) {
		this.array = value;
	}

}
