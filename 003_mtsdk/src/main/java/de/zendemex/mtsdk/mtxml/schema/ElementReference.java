/*
 * Represents one use of a declared element inside an owning type, adding required and multi-valued
 * flags. Type and default value are taken from the referenced instance at construction; name,
 * children, attributes and substitutes are delegated to it. The binding reuses the instance's
 * existing one for a single-valued reference whose name MtXml.isAttributeObjectName accepts;
 * otherwise it is built through the instance's helper with this reference and its multiplicity.
 * References derived by type are cached per type and keep the same owner and flags.
 */
package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBindingFactory;
import de.zendemex.mtsdk.util.QName;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents the usage of an element instance within an owning type, with
 * required/optional and single/multi value constraints.
 *
 * <p><b>Related stuff</b>
 *
 * <ul>
 *   <li>{@link MtXmlSchemaElementType}
 *   <li>{@link ElementType}
 * </ul>
 *
 * @see ElementInstance
 */
class ElementReference extends AbstractMtXmlSchemaElement implements MtXmlSchemaElementOccurrence {

  /**
   * The referenced element instance.
   */
  private final ElementInstance elementInstance;
  private final boolean isRequiredValue;
  private final boolean isMultiValued;
  /**
   * Holds derived (by type) elements.<br> Is {@code null} if no derivied element exists.
   */
  private Map<MtXmlSchemaElementType, ElementReference> type2DerivedSchemaElement = null;

  /**
   * Constructs an element reference to given element instance with required/optional and multi/single value
   * constraints.
   */
  ElementReference(ElementInstance elementInstance, MtXmlSchemaElementType owningType, boolean isRequiredValue, boolean isMultiValued) {
    // Type and default value are copied once from the instance, so later changes on the instance
    // are not reflected here.
    super(owningType, elementInstance.getType(), elementInstance.getDefaultValue());
    // A reference always sits inside a type, matching hasOwningType returning true.
    assert owningType != null;
    this.isRequiredValue = isRequiredValue;
    this.isMultiValued = isMultiValued;
    this.elementInstance = elementInstance;
  }

  @Override
  protected MtXmlJavaBinding createMtXmlJavaBindingFromFactory(MtXmlJavaBindingFactory<MtXmlSchemaElement> javaBindingFactory) {
    return javaBindingFactory.newBinding(this);
  }

  @Override
  protected MtXmlJavaBinding createMtXmlJavaBinding() {
    ElementInstance elementInstance = getElementInstance();
    // Reuse requires an already built instance binding; hasMtXmlJavaBinding does not trigger
    // building, so if the instance has none yet a new one is made.
    if (!isMultiValued() &&
        elementInstance.hasMtXmlJavaBinding() &&
        MtXml.isAttributeObjectName(elementInstance.getName())) {
      // Reuse the binding of the element instance
      return elementInstance.getMtXmlJavaBinding();
    }
    else {
      // The multiplicity is passed on so the default binding is built for one value or many.
      return elementInstance.createMtXmlJavaBinding(this, isMultiValued());
    }
  }

  @Override
  public boolean hasSubstitutingElements() {
    return elementInstance.hasSubstitutingElements();
  }

  @Override
  public MtXmlSchemaElement getSubstitutingElement(QName qName) {
    return elementInstance.getSubstitutingElement(qName);
  }

  @Override
  public boolean hasDerivedByType() {
    // True once getDerivedByType has cached anything, unlike ElementInstance, which asks its type.
    return type2DerivedSchemaElement != null;
  }

  @Override
  public ElementReference getDerivedByType(MtXmlSchemaElementType type) {
    // Asking for its own type returns this reference itself, without caching.
    if (type == getType()) {
      return this;
    }
    ElementReference derived = null;
    if (type2DerivedSchemaElement == null) {
      type2DerivedSchemaElement = new HashMap<>();
    }
    else {
      derived = type2DerivedSchemaElement.get(type);
    }
    if (derived == null) {
      // The instance also caches per type, so two references asking for the same type share one
      // derived instance; a type other than ElementType makes the instance throw
      // IllegalArgumentException.
      derived = getElementInstance().getDerivedByType(type).createRef(getOwningType(), isRequiredValue(), isMultiValued());
      type2DerivedSchemaElement.put(type, derived);
    }
    return derived;
  }

  @Override
  public ElementInstance getElementInstance() {
    return elementInstance;
  }

  @Override
  public MtXmlSchemaAttribute getAttribute(String name) {
    return elementInstance.getAttribute(name);
  }

  @Override
  public MtXmlSchemaElementOccurrence getElement(QName qName) {
    return elementInstance.getElement(qName);
  }

  @Override
  public boolean isMultiValued() {
    return isMultiValued;
  }

  @Override
  public boolean isRequiredValue() {
    return isRequiredValue;
  }

  @Override
  public boolean hasOwningType() {
    return true;
  }

  @Override
  public boolean isLocal() {
    return false;
  }

  @Override
  public MtXmlSchemaLocalElementInstance asLocalElement() {
    return null;
  }

  @Override
  public boolean isInstance() {
    return false;
  }

  @Override
  public Collection<MtXmlSchemaElementOccurrence> getElements() {
    return elementInstance.getElements();
  }

  @Override
  public Collection<MtXmlSchemaAttribute> getAttributes() {
    return elementInstance.getAttributes();
  }

  @Override
  public MtXmlSchemaElementOccurrence getElement(String name) {
    // An unqualified name gets the schema's default namespace before the lookup is delegated.
    return getElement(Schema.getQNameWithDefaultNS(name));
  }

  /**
   * Returns the qualified name of the referenced element instance.
   *
   * @return qualified name
   */
  @Override
  public QName getQName() {
    // References carry no name of their own, so renaming the instance renames every reference to
    // it.
    return elementInstance.getQName();
  }

  @Override
  public boolean isReference() {
    return true;
  }
}
