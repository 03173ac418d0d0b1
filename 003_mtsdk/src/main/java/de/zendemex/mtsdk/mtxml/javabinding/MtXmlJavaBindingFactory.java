package de.zendemex.mtsdk.mtxml.javabinding;

import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaNode;

/**
 * a strategy for producing MtXmlJavaBindings.
 * 
 * @param <NODE>
 *            the type of node this component may handle.
 */
public interface MtXmlJavaBindingFactory<NODE extends MtXmlSchemaNode<?>> {
	/**
	 * Creates the binding to use for the given schema node.
	 */
	public abstract MtXmlJavaBinding newBinding(NODE node);
}
