/*
 * Holds the state shared by schema elements and attributes: an owning type, the node's own type,
 * an optional default value and a Java binding built on first use. getMtXmlJavaBinding prefers the
 * type's binding factory through createMtXmlJavaBindingFromFactory and falls back to
 * createMtXmlJavaBinding when no factory is set or the factory yields null. Schema, name and
 * owning pre-node are derived from the type, the qualified name and the owning type, so subclasses
 * only supply the name and the two creation hooks.
 */
package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.core.util.ParameterStringBuilder;
import de.zendemex.mtsdk.mtxml.MtXmlSchema;
import de.zendemex.mtsdk.mtxml.defaults.DefaultValue;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBindingFactory;

abstract class AbstractMtXmlSchemaNode<NODE extends MtXmlSchemaNode<NODE>, NODE_TYPE extends MtXmlSchemaNodeType<NODE>> implements MtXmlSchemaNode<NODE> {

  private final MtXmlSchemaElementType owningType;
  private final NODE_TYPE type;
  private final DefaultValue defaultValue;
  /**
   * Null until first requested or set; volatile so a binding stored under the lock in
   * getMtXmlJavaBinding is seen by threads that read it without locking.
   */
  private volatile MtXmlJavaBinding mtXmlJavaBinding;

  public AbstractMtXmlSchemaNode(MtXmlSchemaElementType owningType, NODE_TYPE type, DefaultValue defaultValue) {
    this.owningType = owningType;
    this.type = type;
    this.defaultValue = defaultValue;
  }

  @Override
  public final MtXmlJavaBinding getMtXmlJavaBinding() {
    // Double-checked locking: the outer check skips the lock once a binding exists, and the inner
    // check keeps two racing threads from both building one.
    if (mtXmlJavaBinding == null) {
      synchronized (this) {
        if (mtXmlJavaBinding == null) {
          if (getType().hasMtXmlJavaBindingFactory()) {
            setMtXmlJavaBinding(createMtXmlJavaBindingFromFactory(getType().getMtXmlJavaBindingFactory()));
          }
          // Checked again because the factory branch may not have run or may have stored null, in
          // which case the default binding is built.
          if (mtXmlJavaBinding == null) {
            setMtXmlJavaBinding(createMtXmlJavaBinding());
          }
        }
      }
    }
    return mtXmlJavaBinding;
  }

  /**
   * Must not be exposed to public.
   *
   * @param javaBindingFactory to handle the creation process
   * @return a non-null java binding
   * @see #getMtXmlJavaBinding()
   */
  protected abstract MtXmlJavaBinding createMtXmlJavaBindingFromFactory(MtXmlJavaBindingFactory<NODE> javaBindingFactory);

  /**
   * Must not be exposed to public.
   *
   * @return a non-null java binding
   * @see #getMtXmlJavaBinding()
   */
  protected abstract MtXmlJavaBinding createMtXmlJavaBinding();

  @Override
  public boolean hasMtXmlJavaBinding() {
    return mtXmlJavaBinding != null;
  }

  @Override
  public void setMtXmlJavaBinding(MtXmlJavaBinding mtXmlJavaBinding) {
    // Precondition: the binding is set at most once; with assertions enabled a second call fails,
    // without them it silently replaces the first.
    assert this.mtXmlJavaBinding == null;
    this.mtXmlJavaBinding = mtXmlJavaBinding;
  }

  @Override
  public NODE_TYPE getType() {
    return type;
  }


  @Override
  public String toString() {
    ParameterStringBuilder parameterStringBuilder = new ParameterStringBuilder(true, this);
    parameterStringBuilder.add("name", getQName().toString());
    parameterStringBuilder.add("type", getType());
    return parameterStringBuilder.toString();
  }

  @Override
  public DefaultValue getDefaultValue() {
    return defaultValue;
  }

  @Override
  public boolean hasDefaultValue() {
    // A null default value means none, so this is true exactly when the constructor received a
    // non-null value.
    return getDefaultValue() != null;
  }

  @Override
  public MtXmlSchemaElementType getOwningType() {
    return owningType;
  }

  @Override
  public boolean hasOwningType() {
    return owningType != null;
  }

  /**
   * Taken from the type, so a node built with a null type fails here.
   */
  @Override
  public MtXmlSchema getSchema() {
    return getType().getSchema();
  }

  @Override
  public String getName() {
    return getQName().getName();
  }

  @Override
  public MtXmlSchemaPreNode getOwningPreNode() {
    return getOwningType();
  }
}
