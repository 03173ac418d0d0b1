/*
 * Models an element declaration with a name, a type and an optional affiliate element it may
 * substitute for. Construction registers the new instance with every element up its affiliate
 * chain, so each ancestor can look substitutes up by qualified name. Instances derived by type are
 * created on demand, cached per type, and take this element as their affiliate, so they join the
 * same chain. Child elements and attributes come from the type, and bindings come from the
 * affiliate type's factory if present, otherwise from the default element binding.
 */
package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.defaults.DefaultValue;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBindingFactory;
import de.zendemex.mtsdk.util.QName;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes an element declaration of a schema. Its elements and attributes
 * are taken from the associated type.
 * Other classes that needs to describe elements to point to this element use the {@link ElementReference} class.
 *
 * @see Schema
 * @see ElementReference
 */
class ElementInstance extends AbstractMtXmlSchemaElement implements MtXmlSchemaElementInstance {

  /**
   * The declared name; getName and toString use it through getQName.
   */
  private final QName qName;
  /**
   * May be null; when set, this element is registered as a substitute of it and of all its own
   * affiliates.
   */
  private final ElementInstance affiliateElement;

  /**
   * Holds elements derived from this element by type, created on demand.
   */
  private Map<MtXmlSchemaElementType, ElementInstance> type2DerivedSchemaElement = null;

  /**
   * Null until the first substitute registers, which hasSubstitutingElements relies on; entries
   * are looked up by qualified name in getSubstitutingElement.
   */
  private NodeMap<MtXmlSchemaElement> elementName2SubstitutingSchemaElement = null;

  /**
   * Constructs an element with given values and the affiliate element for element with abstract types.
   *
   * @param type                a non-null type, associated to this context specific {@code ElementInstance}.
   * @param qName               qualified name of this element
   * @param affiliateElement    a substitutable element (useful for element with abstract types), may be {@code null}.
   */
  protected ElementInstance(ElementType type, QName qName, DefaultValue defaultValue, ElementInstance affiliateElement) {
    // Passes a null owning type, as for a declaration not nested in a type.
    this(type, qName, defaultValue, null, affiliateElement);
  }

  protected ElementInstance(ElementType type, QName qName, DefaultValue defaultValue, MtXmlSchemaElementType owningType, ElementInstance affiliateElement) {
    super(owningType, type, defaultValue);
    // Checked only after super has already stored the type.
    assert type != null;
    // A local type is tied to this instance, which is handed out before the rest of the
    // constructor has run.
    if (type.isLocal()) {
      type.setOwningElement(this);
    }
    this.affiliateElement = affiliateElement;
    this.qName = qName;
    // register this element as substitute at the whole chain of affiliate elements
    for (; affiliateElement != null; affiliateElement = affiliateElement.getAffiliateElement()) {
      // Example: with chain C to B to A, constructing C registers C at B and then at A, so
      // A.getSubstitutingElement with C's name finds C.
      affiliateElement.addDerivedElement(this);
    }
  }

  private void addDerivedElement(ElementInstance derived) {
    // Created lazily so that a null map keeps meaning no substitutes.
    if (elementName2SubstitutingSchemaElement == null) {
      elementName2SubstitutingSchemaElement = new NodeMap<>();
    }
    elementName2SubstitutingSchemaElement.put(derived);
  }

  @Override
  protected MtXmlJavaBinding createMtXmlJavaBindingFromFactory(MtXmlJavaBindingFactory<MtXmlSchemaElement> javaBindingFactory) {
    return javaBindingFactory.newBinding(this);
  }

  @Override
  protected MtXmlJavaBinding createMtXmlJavaBinding() {
    // Passes itself and single-valued; ElementReference calls the same helper with itself and its
    // own multiplicity.
    return createMtXmlJavaBinding(this, false);
  }

  protected ElementInstance createDerivedByType(ElementType type) {
    // The new instance uses the type's name and lists this element as affiliate, so its
    // constructor registers it as a substitute here and up the chain.
    return new ElementInstance(type, type.getQName(), getDefaultValue(), this);
  }

  /**
   * Only the immediate affiliate's type factory is consulted, not those further up the chain; the
   * given element, instance or reference, is the node the binding is built for.
   */
  MtXmlJavaBinding createMtXmlJavaBinding(AbstractMtXmlSchemaElement element, boolean isMultiValued) {
    if (hasAffiliateElement()) {
      MtXmlSchemaElementInstance affiliateElement = getAffiliateElement();
      if (affiliateElement.getType().hasMtXmlJavaBindingFactory()) {
        return element.createMtXmlJavaBindingFromFactory(affiliateElement.getType().getMtXmlJavaBindingFactory());
      }
    }
    return MtXml.createDefaultMtXmlElementBinding(element, isMultiValued, getSchema().getPluginClassLoader());
  }

  ElementReference createRef(MtXmlSchemaElementType owningType, boolean isRequiredValue, boolean isMultiValued) {
    return new ElementReference(this, owningType, isRequiredValue, isMultiValued);
  }

  @Override
  public boolean isSubstituting(MtXmlSchemaElementInstance element) {
    // Walks the full affiliate chain by identity; an element does not count as substituting
    // itself.
    for (MtXmlSchemaElementInstance affEl = getAffiliateElement(); affEl != null; affEl = affEl.getAffiliateElement()) {
      if (element == affEl) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean hasDerivedByType() {
    // Asks the type whether derived types exist, not whether any derived instance is cached yet.
    return getType().hasDerived();
  }

  @Override
  public ElementInstance getDerivedByType(MtXmlSchemaElementType type) {
    // One derived instance per type, reused on later calls; the map is created on the first call
    // even if that call then throws.
    ElementInstance derived = null;
    if (type2DerivedSchemaElement == null) {
      type2DerivedSchemaElement = new HashMap<>();
    }
    else {
      derived = type2DerivedSchemaElement.get(type);
    }
    if (derived == null) {
      // Only ElementType can be derived; any other type is rejected before anything is created or
      // cached.
      if (!(type instanceof ElementType)) {
        throw new IllegalArgumentException();
      }
      derived = createDerivedByType((ElementType) type);
      type2DerivedSchemaElement.put(type, derived);
    }
    return derived;
  }

  @Override
  public boolean hasSubstitutingElements() {
    // True once any element has registered through addDerivedElement.
    return (elementName2SubstitutingSchemaElement != null);
  }

  @Override
  public MtXmlSchemaElement getSubstitutingElement(QName qName) {
    return elementName2SubstitutingSchemaElement != null ?
        elementName2SubstitutingSchemaElement.get(qName) :
        null;
  }

  @Override
  public MtXmlSchemaElementOccurrence getElement(QName qName) {
    return getType().getElement(qName);
  }

  @Override
  public Collection<MtXmlSchemaElementOccurrence> getElements() {
    return getType().getElements();
  }

  @Override
  public MtXmlSchemaAttribute getAttribute(String name) {
    return getType().getAttribute(name);
  }

  @Override
  public Collection<MtXmlSchemaAttribute> getAttributes() {
    return getType().getAttributes();
  }

  @Override
  public boolean isReference() {
    return false;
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
    return true;
  }

  @Override
  public MtXmlSchemaElementInstance getElementInstance() {
    return this;
  }

  /**
   * Reports no owning type regardless of the owning type given to the constructor, while
   * getOwningPreNode still returns that value.
   */
  @Override
  public boolean hasOwningType() {
    return false;
  }

  @Override
  public MtXmlSchemaElementOccurrence getElement(String name) {
    // An unqualified name is resolved with the schema's default namespace before the qualified
    // lookup.
    return getElement(Schema.getQNameWithDefaultNS(name));
  }

  @Override
  public QName getQName() {
    return qName;
  }

  @Override
  public MtXmlSchemaPreNode getOwningPreNode() {
    return getOwningType();
  }

  @Override
  public boolean hasAffiliateElement() {
    return affiliateElement != null;
  }

  @Override
  public ElementInstance getAffiliateElement() {
    return affiliateElement;
  }
}
