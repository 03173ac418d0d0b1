/*
 * Binds a screen resolution from its width and height attributes, both marked required.
 */
package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The screen size in pixels that an MTTarget is made for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResolutionType")
public class Resolution {

	/**
	 * A primitive int, so a document without the attribute leaves 0 here rather than null.
	 */
	@XmlAttribute(name = "width", required = true)
	protected int width;
	@XmlAttribute(name = "height", required = true)
	protected int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int value) {
		this.width = value;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int value) {
		this.height = value;
	}

}
