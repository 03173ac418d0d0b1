package de.zendemex.mtsdk.mtxml.schema;

/**
 * An element as it occurs in a containing type or group, with that occurrence's multiplicity.
 */
public interface MtXmlSchemaElementOccurrence extends MtXmlSchemaElement {

	/**
	 * Check whether this element is required in the containing type/group (hence it has no minOccurs=0).
	 * 
	 * @return Whether this element is required in the containing type/group or not.
	 */
	public boolean isRequiredValue();

	/**
	 * Check whether this element is allowed more than once (hence it has a maxOccurs>1).
	 * 
	 * @return Whether this element is allowed more than once or not.
	 */
	public boolean isMultiValued();

	/**
	 * Get an element reference that is derived by the given type or <code>null</code> if there isn't one.
	 * 
	 * @param derivedType The derived element type to search.
	 * @return A derived element of the given type, or otherwise <code>null</code> if there isn't one.
	 */
	@Override
	public MtXmlSchemaElementOccurrence getDerivedByType(MtXmlSchemaElementType derivedType);

}
