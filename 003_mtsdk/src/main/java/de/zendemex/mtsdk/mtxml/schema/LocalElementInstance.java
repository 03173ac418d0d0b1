/*
 * Represents an element declared inside a type, carrying its own required and multi-valued flags.
 * A copy derived for another type keeps the name, default value, owning type and both flags, and
 * records this instance as its affiliate element. The Java binding is created with the
 * multi-valued flag passed along.
 */
package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.mtxml.defaults.DefaultValue;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.util.QName;

class LocalElementInstance extends ElementInstance implements MtXmlSchemaLocalElementInstance {


    private final boolean isRequiredValue;
    private final boolean isMultiValued;


    protected LocalElementInstance(ElementType type, QName qName, DefaultValue defaultValue,
            MtXmlSchemaElementType owningType, ElementInstance affiliateElement, boolean requiredValue,
            boolean multiValued) {
        super(type, qName, defaultValue, owningType, affiliateElement);

        // Checked only when assertions are enabled.
        assert owningType != null;
        isRequiredValue = requiredValue;
        isMultiValued = multiValued;
    }

    @Override
    public LocalElementInstance getDerivedByType(MtXmlSchemaElementType derivedType) {
        return (LocalElementInstance) super.getDerivedByType(derivedType);
    }

    @Override
    protected LocalElementInstance createDerivedByType(ElementType derivedType) {
        return new LocalElementInstance(derivedType, getQName(), getDefaultValue(), getOwningType(), this,
                isRequiredValue, isMultiValued);
    }


    @Override
    protected MtXmlJavaBinding createMtXmlJavaBinding() {
        return createMtXmlJavaBinding(this, isMultiValued());
    }


    @Override
    public boolean isRequiredValue() {
        return isRequiredValue;
    }

    @Override
    public boolean isMultiValued() {
        return isMultiValued;
    }

}
