package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for WebTemplateRootType complex type.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WebTemplateRootType")
public class WebTemplateRoot {

	/**
	 * Field access keeps a missing attribute null here. The defaults live only in the getters, so
	 * marshalling leaves the attribute out.
	 */
	@XmlAttribute(name = "dir")
	@XmlSchemaType(name = "anyURI")
	protected String dir;
	@XmlAttribute(name = "storageDir")
	@XmlSchemaType(name = "anyURI")
	protected String storageDir;

	/**
	 * Gets the value of the dir property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDir() {
		// Falls back to "webTemplates/" when the attribute is absent. setDir(null) restores this
		// default.
		if (dir == null) {
			return "webTemplates/";
		} else {
			return dir;
		}
	}

	/**
	 * Sets the value of the dir property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDir(String value) {
		this.dir = value;
	}

	/**
	 * Gets the value of the storageDir property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStorageDir() {
		// A missing storageDir falls back to ".", which is the working directory for relative
		// paths.
		if (storageDir == null) {
			return ".";
		} else {
			return storageDir;
		}
	}

	/**
	 * Sets the value of the storageDir property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStorageDir(String value) {
		this.storageDir = value;
	}

}
