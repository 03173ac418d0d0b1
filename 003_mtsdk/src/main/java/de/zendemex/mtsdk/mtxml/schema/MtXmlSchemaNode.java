package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.mtxml.defaults.DefaultValue;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;

/**
 * The self-referencing parameter ties each node to a type and binding factory of its own kind.
 */
public interface MtXmlSchemaNode<NODE extends MtXmlSchemaNode<NODE>> extends MtXmlSchemaPreNode {
	
	/**
	 * Check whether this node has already a Java binding assigned. This may be for several reasons:
	 * <ul>
	 * <li> we already had a call to {@link #getMtXmlJavaBinding()} and there was no binding registered before in the
	 * {@link BindingRegistry}.
	 * <li> we loaded some serialized MTXMl Schema, bound it and now we are binding another instance of this schema here.
	 * </ul>
	 * 
	 * @return Whether there is already a binding.
	 */
	public boolean hasMtXmlJavaBinding();

	/**
	 * Return the binding of this type of node, or <code>null</code> if there is none yet.
	 * 
	 * @return this nodes binding or <code>null</code> if there is none (yet).
	 */
	public MtXmlJavaBinding getMtXmlJavaBinding();

	/**
	 * This is used when another {@link MtXmlSchema} was deserialized and is now bound to an instance of this schema.
	 * 
	 * @param binding This node's binding (may be called at most once when binding different versions of the same
	 *            schema).
	 */
	public void setMtXmlJavaBinding(MtXmlJavaBinding binding);

	/**
	 * @return The node's type, i.e. the type it inherits its content from, respectively the not yet derived
	 *         MTXml.XML_ELEMENT_TYPE.
	 */
	public MtXmlSchemaNodeType<NODE> getType();

	/**
	 * Tells whether getDefaultValue has a declared default to return.
	 */
	public boolean hasDefaultValue();

	public DefaultValue getDefaultValue();

	/**
	 * Check whether this node is an element or not.
	 * 
	 * @return <code>true</code> if this is an element, otherwise <code>false</code>.
	 */
	public boolean isElement();

	/**
	 * Return this node as an element or <code>null</code> if this node is not an element.
	 * 
	 * @return This node as an element or <code>null</code>
	 */
	public MtXmlSchemaElement asElement();

	/**
	 * Check whether this node is an attribute or not.
	 * 
	 * @return <code>true</code> if this is an attribute, otherwise <code>false</code>.
	 */
	public boolean isAttribute();

	/**
	 * Return this node as an attribute or <code>null</code> if this node is not an attribute.
	 * 
	 * @return This node as an attribute or <code>null</code>
	 */
	public MtXmlSchemaAttribute asAttribute();

	/**
	 * Return whether this node has an owning type, that is either the containing element if this node is an attribute,
	 * or the containing type if this node is an element, or <code>null</code> if the containing type is a group.
	 * 
	 * @return Whether this node has an owning type.
	 */
	public boolean hasOwningType();

	/**
	 * The containing type of this node that is either the containing element if this node is an attribute, or the
	 * containing type if this node is an element, or <code>null</code> if the containing type is a group.
	 * 
	 * @return owningType either the containing element if this node is an attribute, or the containing type if this
	 *         node is an element.
	 */
	public MtXmlSchemaElementType getOwningType();

}
