package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für processorType.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="processorType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="XSLT"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "processorType")
@XmlEnum
public enum Processor {

	XSLT;

	public String value() {
		return name();
	}

	/**
	 * valueOf is case-sensitive. Only "XSLT" is accepted; any other string throws
	 * IllegalArgumentException, and null throws NullPointerException.
	 */
	public static Processor fromValue(String v) {
		return valueOf(v);
	}

}
