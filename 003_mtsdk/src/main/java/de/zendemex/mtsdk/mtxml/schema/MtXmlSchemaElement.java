package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.util.QName;

import java.util.Collection;

/**
 * An element that is inside a {@link MtXmlSchemaNodeContainer}, may be any element in its leaf node inheritance chain.
 */
public interface MtXmlSchemaElement extends MtXmlSchemaNode<MtXmlSchemaElement> {
	
	/**
	 * Narrows the node type to an element type, which describes the element's children and
	 * attributes.
	 */
	@Override
	public MtXmlSchemaElementType getType();

	/**
	 * Check whether this element is an instance of its leaf node, i.e. whether there are no sub elements.
	 * 
	 * @return <code>true</code> if this element is an element instance, otherwise<code>false</code>.
	 */
	public boolean isInstance();

	/**
	 * Return the instance of this element or <code>null</code> if this element is not an instance.
	 * 
	 * @return the instance of this element or <code>null</code> of it is not an instance.
	 */
	public MtXmlSchemaElementInstance getElementInstance();

	/**
	 * Check if this element is a local element in its owning type.
	 * 
	 * @return <code>true</code> if this element is local, otherwise <code>false</code>.
	 */
	public boolean isLocal();

	/**
	 * Return this element as an instance of a local element, if it is local.
	 * 
	 * @return this element as a local element instance or <code>null</code> if it is not local.
	 */
	public MtXmlSchemaLocalElementInstance asLocalElement();

	/**
	 * Check if this element is a reference to a global element.
	 * 
	 * @return <code>true</code> if this element is a reference, otherwise <code>false</code>.
	 */
	public boolean isReference();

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
	public Collection<MtXmlSchemaElementOccurrence> getElements();

	/**
	 * Return the attribute of the given name or <code>null</code> if there isn't one.
	 * 
	 * @param name The name of the attribute to search.
	 * @return The attribute that was searched or <code>null</code> if there is no such attribute in this element.
	 */
	public MtXmlSchemaAttribute getAttribute(String name);

	/**
	 * Return all attributes of this element.
	 * 
	 * @return All attributes of this element.
	 */
	public Collection<MtXmlSchemaAttribute> getAttributes();

	/**
	 * Check whether this element has a type that has a derived type.
	 * 
	 * @return Whether this element has a type that has a derived type.
	 */
	public boolean hasDerivedByType();

	/**
	 * Get an element that is derived by the given type or <code>null</code> if there isn't one.
	 * 
	 * @param derivedType The derived element type to search.
	 * @return A derived element of the given type, or otherwise <code>null</code> if there isn't one.
	 */
	public MtXmlSchemaElement getDerivedByType(MtXmlSchemaElementType derivedType);

	/**
	 * Check whether there is an element in the containing container that substitutes this element.
	 * 
	 * @return <code>true</code> if there is a substituting element, otherwise <code>false</code>.
	 */
	public boolean hasSubstitutingElements();

	/**
	 * Get a substituting element (that might be derived) of the given name.
	 * 
	 * @param name The qualified name of the element that is substituting.
	 * @return The element that is substituting (and may be derived), of <code>null</code> if there isn't one.
	 */
	public MtXmlSchemaElement getSubstitutingElement(QName name);

}
