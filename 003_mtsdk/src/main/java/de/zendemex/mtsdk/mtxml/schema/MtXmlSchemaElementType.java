package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.util.QName;

import java.util.List;

/**
 * The definition of an element, i.e. also of the elements below (children and attributes). But it does not actually
 * represent an element in the element tree.
 */
public interface MtXmlSchemaElementType extends MtXmlSchemaNodeType<MtXmlSchemaElement> {

	/**
	 * Return the type that is the owner of this type.
	 * 
	 * @return The owning type of this type.
	 */
	public MtXmlSchemaElementType getOwningType();

	/**
	 * Return the element that is the owner of this type or, in case that this is an inlined element instance, this
	 * element returns itself.
	 * 
	 * @return The owning element of this type or him self, in case that this is an inlined element instance.
	 */
	public MtXmlSchemaElement getOwningElement();

	/**
	 * Check whether this type/definition is bound to an element instance or if it is used to describe contained
	 * elements.
	 * 
	 * @return Whether this type is bound to an element instance or not.
	 */
	public boolean isLocal();

	/**
	 * Check whether this element type is simple or has children.
	 * 
	 * @return Whether this element type is simple or has children.
	 */
	public boolean isSimple();

	/**
	 * Check whether this type allows text nodes, i.e. has a xs:simpleContent definition and allows character sequences.
	 * 
	 * @return Whether this type allows text nodes or not.
	 */
	public boolean allowsTextNodes();

	/**
	 * Check whether this type has a base type, i.e. it is derived by its parent type.
	 * 
	 * @return Whether this type has a base type.
	 */
	public boolean hasBaseType();

	/**
	 * Get the base type of this type.
	 * 
	 * @return The base type of this type or <code>null</code> if there is none.
	 */
	public MtXmlSchemaElementType getBaseType();

	/**
	 * Return the attribute of the given name or <code>null</code> if there isn't one.
	 * 
	 * @param name The name of the attribute to search.
	 * @return The attribute that was searched or <code>null</code> if there is no such attribute in this element.
	 */
	public MtXmlSchemaAttribute getAttribute(String name);

	/**
	 * Return the attribute of the given qualified name or <code>null</code> if there isn't one.
	 * 
	 * @param qName The qualified name of the attribute to search.
	 * @return The attribute that was searched or <code>null</code> if there is no such attribute in this element.
	 */
	public MtXmlSchemaAttribute getAttribute(QName qName);

	/**
	 * Return all attributes of this element.
	 * 
	 * @return All attributes of this element.
	 */
	public List<MtXmlSchemaAttribute> getAttributes();

	/**
	 * Return the contained element of the given name or <code>null</code> if there isn't one.
	 * 
	 * @param name The name of the element to search.
	 * @return The element that was searched or <code>null</code> if there is no such element in this element.
	 */
	public MtXmlSchemaElementOccurrence getElement(String name);

	/**
	 * Return the contained element of the given qualified name or <code>null</code> if there isn't one.
	 * 
	 * @param qName The qualified name of the element to search.
	 * @return The element that was searched or <code>null</code> if there is no such element in this element.
	 */
	public MtXmlSchemaElementOccurrence getElement(QName qName);

	/**
	 * Return all contained occurrences of elements.
	 * 
	 * @return All contained occurrences of elements.
	 */
	public List<MtXmlSchemaElementOccurrence> getElements();

	/**
	 * Check whether this type has derived types.
	 * 
	 * @return Whether this type has derived types.
	 */
	public boolean hasDerived();

}
