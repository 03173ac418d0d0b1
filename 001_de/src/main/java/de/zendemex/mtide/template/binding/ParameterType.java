package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The type of a template parameter's value. Values that are none of the typed kinds are plain
 * strings.
 */
@XmlType(name = "ParameterTypeType")
@XmlEnum
public enum ParameterType {

	INTEGER,
	DOUBLE,
	BOOLEAN,
	COLOR,
	FONT,
	STRING;

	public String value() {
		return name();
	}

	public static ParameterType fromValue(String v) {
		return valueOf(v);
	}

}
