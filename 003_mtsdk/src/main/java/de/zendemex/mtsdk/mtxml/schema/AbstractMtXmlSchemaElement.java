package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.mtxml.defaults.DefaultValue;

/**
 * Represents a either a local element declared in a complex type, a global element instance,
 * or a element reference .
 * @see ElementInstance
 */
public abstract class AbstractMtXmlSchemaElement extends AbstractMtXmlSchemaNode<MtXmlSchemaElement, MtXmlSchemaElementType> implements MtXmlSchemaElement {

  /**
   * Constructs an given element with given values and the given owning {@code  MtXmlSchemaElementType}.
   *
   * @param owningType
   * @param type the associated type of this element
   *             (a {@code SimpleType} or a {@code ComplexType}, never {code null})
   */
  public AbstractMtXmlSchemaElement(MtXmlSchemaElementType owningType, MtXmlSchemaElementType type,
                                    DefaultValue defaultValue) {
    // The owning type is null for global element instances and set for local elements and
    // references.
    super(owningType, type, defaultValue);
  }

  @Override
  public boolean isElement() {
    return true;
  }

  @Override
  public MtXmlSchemaElement asElement() {
    return this;
  }

  /**
   * Elements are never attributes; callers should test isAttribute before calling asAttribute,
   * which returns null here.
   */
  @Override
  public boolean isAttribute() {
    return false;
  }

  @Override
  public MtXmlSchemaAttribute asAttribute() {
    return null;
  }
}
