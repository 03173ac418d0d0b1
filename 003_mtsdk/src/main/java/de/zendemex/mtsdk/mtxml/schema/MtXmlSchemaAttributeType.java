package de.zendemex.mtsdk.mtxml.schema;

/**
 * Class representing the type of an attribute in a {@link MtXmlSchema}.
 */
public interface MtXmlSchemaAttributeType extends MtXmlSchemaNodeType<MtXmlSchemaAttribute> {

}
