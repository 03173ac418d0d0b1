package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.defaults.DefaultValue;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBindingFactory;
import de.zendemex.mtsdk.util.QName;

/**
 * Represents an attribute of an element.
 *
 * @see MtXmlSchemaAttribute
 */
final class Attribute extends AbstractMtXmlSchemaNode<MtXmlSchemaAttribute, AttributeType> implements MtXmlSchemaAttribute {
  /**
   * The attribute keeps its own qualified name and does not take it from its type.
   */
  private final QName qName;

  /**
   * Constructs an {@code Attribute}.
   *
   * @param owningType
   * @param type associated (attribute) type
   * @param qName asssociated qualifed name of this attribute
   * @param defaultValue associated default value, if any, otherwise <code>null</code>
   */
  public Attribute(MtXmlSchemaElementType owningType, AttributeType type, QName qName, DefaultValue defaultValue) {
    super(owningType, type, defaultValue);
    this.qName = qName;
  }

  @Override
  protected MtXmlJavaBinding createMtXmlJavaBindingFromFactory(MtXmlJavaBindingFactory<MtXmlSchemaAttribute> javaBindingFactory) {
    return javaBindingFactory.newBinding(this);
  }

  @Override
  public boolean isElement() {
    return false;
  }

  @Override
  public MtXmlSchemaElement asElement() {
    return null;
  }

  @Override
  protected MtXmlJavaBinding createMtXmlJavaBinding() {
    // This is used when the attribute type has no binding factory. The default property binding is
    // built with the schema's plugin class loader.
    return MtXml.createDefaultMtXmlAttributePropertyBinding(this, getSchema().getPluginClassLoader());
  }

  @Override
  public boolean hasOwningType() {
    // This always reports true, regardless of the owning type passed to the constructor.
    return true;
  }

  @Override
  public QName getQName() {
    return qName;
  }

  @Override
  public boolean isAttribute() {
    return true;
  }

  @Override
  public Attribute asAttribute() {
    // The covariant return type lets callers in this package get the concrete Attribute.
    return this;
  }
}
