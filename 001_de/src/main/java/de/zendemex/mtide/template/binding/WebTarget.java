package de.zendemex.mtide.template.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for WebTargetType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WebTargetType", propOrder = { "cssBindings" })
public class WebTarget extends Target {

	// JAXB writes CSSBinding elements here directly. The propOrder covers only this subclass
	// property, and inherited Target properties come first.
	@XmlElement(name = "CSSBinding")
	protected List<CSSBinding> cssBindings;

	/**
	 * Gets the value of the cssBindings property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the cssBindings property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCSSBindings().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CSSBinding }
	 * 
	 * 
	 */
	public List<CSSBinding> getCSSBindings() {
		// Lazily created so callers never see null. Bindings are added through this live list
		// because there is no setter.
		if (cssBindings == null) {
			cssBindings = new ArrayList<CSSBinding>();
		}
		return this.cssBindings;
	}

}
