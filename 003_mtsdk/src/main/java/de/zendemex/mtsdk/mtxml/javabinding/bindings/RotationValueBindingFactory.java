/*
 * Binds a rotation element whose value may be given in a default form, in radians or in degrees,
 * chosen by the element's type attribute. Each binding resolves the owning type's MtObject class
 * once, then builds one element-property binding per AngleType, each with its own reflective
 * accessor. Parsing picks the binding that matches the attribute, while generation always writes
 * through the DEFAULT accessor. The binding also serves as the factory for the owning object
 * class.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlGenerator;
import de.zendemex.mtsdk.mtxml.javabinding.MtObjectFactory;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBindingFactory;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;
import de.zendemex.mtsdk.mtxml.javabinding.accessors.ReflectivePropertyAccessor;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;

import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RotationValueBindingFactory implements MtXmlJavaBindingFactory<MtXmlSchemaElement> {

    private enum AngleType {
        DEFAULT,
        RAD,
        DEG
    }

    @Override
    public MtXmlJavaBinding newBinding(MtXmlSchemaElement node) {
        return new RotationValueBinding(node);
    }

    private static final class RotationValueBinding implements MtXmlJavaBinding, MtObjectFactory<MtObject> {
        private final MtXmlSchemaElement node;
        private final Class<? extends MtObject> objectClass;
        /**
         * Holds exactly one entry per AngleType after construction, so the lookups in parseXmlNode
         * and generateXml never return null.
         */
        final HashMap<AngleType, MtXmlElementPropertyBindingFactory.MtXmlElementPropertyBinding> valueBindings = new HashMap<>();

        private RotationValueBinding(MtXmlSchemaElement node) {
            this.node = node;
            try {
                // The owning type's class is resolved ignoring any binding already registered for
                // it; a missing class aborts construction with an unchecked exception.
                this.objectClass = MtXml.getMtOClassBySchemaElementTypeIgnoringExistingBinding(MtObject.class, node.getOwningType(), node.getSchema().getPluginClassLoader());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            try {
                for (AngleType angleType : AngleType.values()) {
                    // RAD and DEG accessors get the lowercased enum name as an extra argument, so
                    // DEG yields "deg"; DEFAULT uses the plain property accessor.
                    valueBindings.put(angleType, MtXmlElementPropertyBindingFactory.newBinding(
                            node,
                            objectClass,
                            angleType != AngleType.DEFAULT ?
                                    ReflectivePropertyAccessor.createInstance(objectClass, node.getType(), node.getName(), angleType.toString().toLowerCase(Locale.ENGLISH)) :
                                    ReflectivePropertyAccessor.createInstance(objectClass, node.getType(), node.getName())));
                }
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void parseXmlNode(MtXmlParserSession parserSession, MtObject parentMtO, Node xmlNode) {
            NamedNodeMap attributes = xmlNode.getAttributes();
            AngleType type;

            try {
                // A missing type attribute makes getNamedItem return null, and the resulting
                // NullPointerException falls through to DEFAULT; the same happens when the node
                // has no attribute map.
                String typeString = attributes.getNamedItem("type").getNodeValue();
                try {
                    type = Enum.valueOf(AngleType.class, typeString.toUpperCase());
                } catch (IllegalArgumentException e) {
                    // An unrecognized type value such as "grad" leaves the property unset.
                    // Matching ignores case, so "Deg" selects DEG.
                    return;
                }
            } catch (NullPointerException e) {
                type = AngleType.DEFAULT;
            }

            // With parseChildren false, only the node's text content is written, and only when the
            // node has child nodes.
            valueBindings.get(type).parseXmlNode(parserSession, parentMtO, xmlNode, false);
        }

        @Override
        public void generateXml(MtXmlGeneratorSession generatorSession, MtObject parentMtO, Element parentXmlElement) {
            // Only the DEFAULT accessor is read, so the output never depends on which form was
            // parsed; the accessor yields null when the value is default or unset.
            Element rotationXmlElement = MtXmlGenerator.createMtXmlElementWithValue(parentXmlElement.getOwnerDocument(), node.getName(),
                    valueBindings.get(AngleType.DEFAULT).getAccessor().getValueStringOrNullIfDefaultOrNotSet(parentMtO));
            MtXmlGenerator.appendXmlElementToNode(parentXmlElement, rotationXmlElement, true);
        }

        @Override
        public MtObjectFactory<? extends MtObject> getMtObjectFactory() {
            return this;
        }

        @Override
        public Class<? extends MtObject> getMtObjectClass() {
            return objectClass;
        }

        @Override
        public MtObject createMtObjectInstance() {
            try {
                return objectClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
