/*
 * Schema attribute node whose getType is narrowed to an attribute type.
 */
package de.zendemex.mtsdk.mtxml.schema;

public interface MtXmlSchemaAttribute extends MtXmlSchemaNode<MtXmlSchemaAttribute> {
	@Override
	public MtXmlSchemaAttributeType getType();
}
