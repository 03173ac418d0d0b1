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
 * Java class for TestDataType complex type.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TestDataType", propOrder = { "parameterValue" })
public class TestData {

	// JAXB writes ParameterValue elements straight into this field, bypassing the getter. It stays
	// null when the XML holds none, so read it through getParameterValue.
	@XmlElement(name = "ParameterValue")
	protected List<ParameterValue> parameterValue;
	// Both attributes are marked required in the schema type. Unmarshalling can still leave them
	// null if the input is not validated.
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "file", required = true)
	@XmlSchemaType(name = "anyURI")
	protected String file;

	/**
	 * Gets the value of the parameterValue property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the parameterValue property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getParameterValue().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ParameterValue }
	 * 
	 * 
	 */
	public List<ParameterValue> getParameterValue() {
		// The list is created lazily, so this getter never returns null. Later calls return the
		// same live list, so additions persist.
		if (parameterValue == null) {
			parameterValue = new ArrayList<ParameterValue>();
		}
		return this.parameterValue;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the file property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFile() {
		return file;
	}

	/**
	 * Sets the value of the file property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFile(String value) {
		this.file = value;
	}

}
