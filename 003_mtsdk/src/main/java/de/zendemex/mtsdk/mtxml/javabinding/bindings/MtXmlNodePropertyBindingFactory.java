package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.javabinding.AmbiguousElementsException;
import de.zendemex.mtsdk.mtxml.javabinding.MtObjectFactory;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBindingFactory;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;
import de.zendemex.mtsdk.mtxml.javabinding.NoSuchNodeException;
import de.zendemex.mtsdk.mtxml.javabinding.PropertyAccessor;
import de.zendemex.mtsdk.mtxml.javabinding.PropertyAccessorFactory;
import de.zendemex.mtsdk.mtxml.javabinding.ReflectivePropertyAccessorFactory;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract factory that gives each schema node its own Binding, with a fresh accessor taken from
 * accessorFactory.
 */
public abstract class MtXmlNodePropertyBindingFactory<SCHEMANODE extends MtXmlSchemaNode<?>> implements MtXmlJavaBindingFactory<SCHEMANODE> {
    private PropertyAccessorFactory accessorFactory;
    protected final Class<? extends MtObject> mtOClass;

    public MtXmlNodePropertyBindingFactory(Class<? extends PropertyAccessor> accessorClass, Class<? extends MtObject> mtOClass) {
        this(new ReflectivePropertyAccessorFactory(accessorClass), mtOClass);
    }

    public MtXmlNodePropertyBindingFactory(PropertyAccessorFactory accessorFactory,
                                           Class<? extends MtObject> mtOClass) {
        this.accessorFactory = accessorFactory;
        this.mtOClass = mtOClass;
    }

    public static abstract class Binding<SCHEMANODE extends MtXmlSchemaNode<?>> implements MtXmlJavaBinding, MtObjectFactory<MtObject> {
        protected final SCHEMANODE schemaNode;
        protected final PropertyAccessor accessor;
        protected final Class<? extends MtObject> mtOClass;

        public SCHEMANODE getSchemaNode() {
            return schemaNode;
        }

        public PropertyAccessor getAccessor() {
            return accessor;
        }

        protected Binding(SCHEMANODE schemaNode, Class<? extends MtObject> mtOClass, PropertyAccessor accessor) {
            this.schemaNode = schemaNode;
            this.accessor = accessor;
            this.mtOClass = mtOClass;

            // The schema default is stored in the accessor so that generation can skip values
            // equal to it.
            if (schemaNode.hasDefaultValue()) {
                accessor.setDefaultValue(schemaNode.getDefaultValue());
            }
        }

        @Override
        public void generateXml(MtXmlGeneratorSession generatorSession, MtObject parentMtO,
                                Element parentXmlElement) {
            // With no accessor the value passed on is null. addXmlNode then decides what, if
            // anything, to write for a null value.
            addXmlNode(generatorSession, parentMtO, parentXmlElement,
                    schemaNode,
                    accessor != null ? accessor.getValueStringOrNullIfDefaultOrNotSet(parentMtO) : null);
        }

        @Override
        public void parseXmlNode(MtXmlParserSession parserSession, MtObject parentMtO, Node node) {
            parseXmlNode(parserSession, parentMtO, node, false);
        }

        /**
         * Find the xml Node which is mapped to schemaNode
         * @param xmlElement xml element on which will be searched for
         * @param schemaNode Node to find xml node for
         * @return the xml node, corresponding to schemaNode
         */
        protected abstract Node findNode(Element xmlElement, SCHEMANODE schemaNode) throws NoSuchNodeException,
                AmbiguousElementsException;
        /**
         * Add parentMtO's mapped element with a value of valueAsString
         * @param generatorSession
         * @param parentMtO The object which has the property mapped by this binding
         * @param parentXmlElement The mapped property
         * @param schemaNode
         * @param valueAsString
         */
        protected abstract void addXmlNode(final MtXmlGeneratorSession generatorSession,
                                           final MtObject parentMtO,
                                           final Element parentXmlElement,
                                           final SCHEMANODE schemaNode,
                                           final String valueAsString);

        /**
         * Parse an xml node and set parentMtO's mapped property
         *
         * @param parserSession
         * @param parentMtO The object which has the property mapped by this binding
         * @param node The xml node with the mapped property
         * @param parseChildren Parse the children or not. If the property's type
         *                      equals {@literal MtObject.class} this can be
         *                      necessary in some cases
         */
        public void parseXmlNode(MtXmlParserSession parserSession, MtObject parentMtO, Node node, boolean parseChildren) {
            // Only a node with children, such as a text node, sets the property. An empty element
            // leaves the property unchanged, which also lets a binding with no accessor handle
            // empty nodes.
            if (node.hasChildNodes()) {
                assert (accessor != null);
                accessor.setValueByString(parentMtO, node.getTextContent());
            }
            // Child elements are parsed into parentMtO itself, using this schema node as the
            // element description.
            if (parseChildren)
                parserSession.setupMtObjectFromNode(parentMtO, schemaNode.asElement(), node);
        }

        @Override
        public MtObjectFactory<? extends MtObject> getMtObjectFactory() {
            // A binding with no MtObject class offers no factory, rather than a factory that would
            // only return null.
            return (mtOClass != null) ? this : null;
        }

        @Override
        public Class<? extends MtObject> getMtObjectClass() {
            return mtOClass;
        }

        @Override
        public MtObject createMtObjectInstance() {
            if (mtOClass == null) {
                return null;
            }
            // Unlike the container and rotation bindings, failures here return null instead of
            // throwing.
            if (mtOClass.isInterface()) {
                // An interface class can't be instantiated
                return null;
            } else {
                try {
                    // Any failure, such as an abstract class or a missing or inaccessible no-arg
                    // constructor, yields null.
                    return mtOClass.newInstance();
                } catch (Exception e) {
                    return null;
                }
            }
        }
    }

    @Override
    public MtXmlJavaBinding newBinding(SCHEMANODE schemaNode) {
        // Each binding needs its own accessor instance, because the Binding constructor writes the
        // schema default into it.
        PropertyAccessor accessor = this.accessorFactory.newInstance();
        // The child class is always null here, so bindings made through this method have no
        // MtObject factory, and createMtObjectInstance returns null.
        return newBindingInternal(schemaNode, null, accessor);
    }

    protected abstract Binding<SCHEMANODE> newBindingInternal(SCHEMANODE schemaNode,
                                                              Class<? extends MtObject> childMtOClass,
                                                              PropertyAccessor accessor);
}
