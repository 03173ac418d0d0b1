package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.util.QName;

/**
 * A type of an attribute.
 *
 * @see MtXmlSchemaAttributeType
 */
public final class AttributeType extends AbstractNodeType<MtXmlSchemaAttribute> implements MtXmlSchemaAttributeType {
  /**
   * Constructs an {@code AttributeType} with the given parameters.
   *
   * @param schema
   * @param qName
   */
  public AttributeType(Schema schema, QName qName) {
    // The binding factory is not part of construction and is set later through
    // setMtXmlJavaBindingFactory.
    super(schema, qName);
  }
}
