package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Points a parameter at the ReferencedValueList whose name the list attribute gives.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReferencedValueType")
public class ReferencedValue {

	@XmlAttribute(name = "list", required = true)
	protected String list;

	public String getList() {
		return list;
	}

	public void setList(String value) {
		this.list = value;
	}

}
