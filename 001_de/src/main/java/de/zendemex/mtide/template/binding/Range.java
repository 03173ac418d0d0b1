/*
 * Binds a numeric range from its optional min and max attributes.
 */
package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The range a numeric parameter may take, from min to max.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RangeType")
public class Range {

	/**
	 * A boxed Double, so an absent min or max stays null instead of reading as 0.0.
	 */
	@XmlAttribute(name = "min")
	protected Double min;
	@XmlAttribute(name = "max")
	protected Double max;

	public Double getMin() {
		return min;
	}

	public void setMin(Double value) {
		this.min = value;
	}

	public Double getMax() {
		return max;
	}

	public void setMax(Double value) {
		this.max = value;
	}

}
