/*
 * Base for schema types: keeps the schema, a qualified name that may be null, and an optional Java
 * binding factory that nodes of this type consult first when building their binding. getName,
 * getNamespaceURI and toString cope with a null qualified name by returning null or leaving the
 * name out.
 */
package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.core.util.ParameterStringBuilder;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBindingFactory;
import de.zendemex.mtsdk.util.QName;

/**
 * Base class of all types.
 */
abstract class AbstractNodeType<NODE extends MtXmlSchemaNode<NODE>> implements MtXmlSchemaNodeType<NODE> {
  private final QName qName;
  private final Schema schema;
  /**
   * Not final: set after construction through setMtXmlJavaBindingFactory; while null, nodes of
   * this type use their default binding.
   */
  private MtXmlJavaBindingFactory<NODE> bindingFactory;

  AbstractNodeType(Schema schema, QName qName) {
    this.qName = qName;
    this.schema = schema;
  }

  @Override
  public Schema getSchema() {
    return schema;
  }

  @Override
  public MtXmlJavaBindingFactory<NODE> getMtXmlJavaBindingFactory() {
    return bindingFactory;
  }

  @Override
  public void setMtXmlJavaBindingFactory(MtXmlJavaBindingFactory<NODE> bindingFactory) {
    this.bindingFactory = bindingFactory;
  }

  @Override
  public boolean hasMtXmlJavaBindingFactory() {
    return bindingFactory != null;
  }

  @Override
  public String toString() {
    ParameterStringBuilder pb = new ParameterStringBuilder(true, this);
    if(qName != null) {
      pb.add("name", getQName().toString());
    }
    return pb.toString();
  }

  @Override
  public QName getQName() {
    return qName;
  }

  @Override
  public String getName() {
    return qName != null ? qName.getName() : null;
  }

  public String getNamespaceURI() {
    return qName != null ? qName.getNamespaceURI() : null;
  }

  /**
   * Types are not nested under another pre-node here, so this is always null.
   */
  @Override
  public MtXmlSchemaPreNode getOwningPreNode() {
    return null;
  }
}
