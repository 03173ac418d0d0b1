package de.zendemex.mtsdk.mtxml.schema;

/**
 * An element that is inheriting some {@link MtXmlSchemaElement}, so it is not inherited from any other node.
 */
public interface MtXmlSchemaElementInstance extends MtXmlSchemaElement {

	/**
	 * Check if this element is the instance of some element (the element has a SubstAffiliation in XMLSpy/XSD).
	 * 
	 * @return If this element is the instance of some element or not.
	 */
	public boolean hasAffiliateElement();

	/**
	 * Gets the element (maybe in a different container!) that this element is the instance of, and may be derived by.
	 * 
	 * @return The element this element is the instance of. Or <code>null</code> if it is not an instance of any element.
	 */
	public MtXmlSchemaElementInstance getAffiliateElement();

	/**
	 * Check whether the given element has this element or any element that this element is the instance of, is an
	 * affiliate instance.
	 * 
	 * @param element The element to check.
	 * @return Whether this element is substituted by the given element.
	 */
	public boolean isSubstituting(MtXmlSchemaElementInstance element);
	
}
