/*
 * Default generator that writes any MtObject as an MTXML element by reflection. It picks the
 * schema element substituting for the object's runtime type when one exists, creates the element,
 * writes the attributes, and then lets each child schema element's Java binding append its own
 * XML. It holds no state and is shared through a single instance.
 */
package de.zendemex.mtsdk.mtxml;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;
import de.zendemex.mtsdk.mtxml.util.PropertyAccessMethods;

import java.lang.reflect.Method;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReflectiveGenerator implements IMtXmlGenerator<MtObject> {

    private static final ReflectiveGenerator INSTANCE = new ReflectiveGenerator();

    /**
     * Falls back to the given schema element when it has no substituting elements or none matches
     * the object's element QName.
     */
    @Override
    public Element generate(MtXmlGeneratorSession generatorSession, MtObject mto, MtXmlSchemaElement schemaElement, Document document) {
        //TODO test additional call getElement() after multiple substitutions
        MtXmlSchemaElement el = schemaElement.hasSubstitutingElements() ? schemaElement.getSubstitutingElement(MtXml.getElementQNameByMtObject(mto)) : null;
        if (el == null) {
            el = schemaElement;
        }

        // Attributes are written before the children are generated.
        final Element xmlElement = generatorSession.createMtXmlElement(document, el);
        MtXmlGenerator.addAttributesToElement(generatorSession, mto, xmlElement, el);
        addChildrenToElement(generatorSession, mto, xmlElement, el);
        return xmlElement;
    }

    /**
     * Children are generated in the order returned by getElements, so the output follows that
     * schema order.
     */
    protected void addChildrenToElement(MtXmlGeneratorSession generatorSession, MtObject mto, Element xmlElement, MtXmlSchemaElement schemaElement) {
        for (MtXmlSchemaElement elementSchema: schemaElement.getElements()) {
            elementSchema.getMtXmlJavaBinding().generateXml(generatorSession, mto, xmlElement);
        }
    }

    protected void appendToXmlNode(Element xmlParentElement, Element newXmlElement) {
        MtXmlGenerator.appendXmlElementToNode(xmlParentElement, newXmlElement, true);
    }

    /**
     * Any reflection failure, including a missing getter, is rethrown unchecked.
     */
    protected final Object getPropertyValue(MtObject mto, String... nameParts) {
        try {
            return getPropertyGetter(mto, nameParts).invoke(mto);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks the getter up on the object's runtime class from the given name parts.
     */
    protected Method getPropertyGetter(MtObject mto, String... nameParts) throws NoSuchMethodException {
        return PropertyAccessMethods.getGetterMethod(mto.getClass(), nameParts);
    }

    protected boolean isClass(String name) {
        return MtXml.isAttributeObjectName(name);
    }

    protected boolean isProperty(String name) {
        return MtXml.isPropertyName(name);
    }

    public static ReflectiveGenerator getInstance() {
        return INSTANCE;
    }
}
