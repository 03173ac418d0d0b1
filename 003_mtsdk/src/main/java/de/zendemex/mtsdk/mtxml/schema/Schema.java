/*
 * Builds and caches, once per plugin class loader, an in-memory model of XSD schemas: global
 * elements, element types and attribute types, each keyed by qualified name. getInstance creates
 * the Schema and runs init, which parses the core MtXml namespace, looks up its Container element
 * and then creates the Java binding. More namespaces are parsed on demand through addNamespaces,
 * which also follows the namespaces returned by the factory's content handler until none are new.
 * The inner visitor walks each newly parsed XSOM schema and fills the maps that the lookup methods
 * read, using a stack to track the type whose content it is filling.
 */
package de.zendemex.mtsdk.mtxml.schema;

import com.sun.xml.xsom.XSAnnotation;
import com.sun.xml.xsom.XSAttGroupDecl;
import com.sun.xml.xsom.XSAttributeDecl;
import com.sun.xml.xsom.XSAttributeUse;
import com.sun.xml.xsom.XSComplexType;
import com.sun.xml.xsom.XSContentType;
import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSFacet;
import com.sun.xml.xsom.XSIdentityConstraint;
import com.sun.xml.xsom.XSModelGroup;
import com.sun.xml.xsom.XSModelGroupDecl;
import com.sun.xml.xsom.XSNotation;
import com.sun.xml.xsom.XSParticle;
import com.sun.xml.xsom.XSSchema;
import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.XSSimpleType;
import com.sun.xml.xsom.XSType;
import com.sun.xml.xsom.XSWildcard;
import com.sun.xml.xsom.XSXPath;
import com.sun.xml.xsom.XmlString;
import com.sun.xml.xsom.parser.XSOMParser;
import com.sun.xml.xsom.visitor.XSVisitor;

import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlFactory;
import de.zendemex.mtsdk.mtxml.MtXmlSchema;
import de.zendemex.mtsdk.mtxml.defaults.DefaultValue;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinder;
import de.zendemex.mtsdk.util.QName;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.WeakHashMap;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class Schema extends MtXmlSchema {
    private static final Logger log = Logger.getLogger(Schema.class.getName());
    private static final String CONTAINER_ELEMENT_NAME = "Container";
    /**
     * Holds one Schema per plugin class loader, and getInstance reads and writes it only while
     * holding the class lock.
     */
    private static final Map<ClassLoader, Schema> classLoaderToSchemaMap = new WeakHashMap<ClassLoader, Schema>();

    /**
     * Namespaces already requested or visited; addNamespaces checks it so that a schema is not
     * walked twice.
     */
    private final HashSet<String> namespaces = new HashSet<String>();
    private final ClassLoader pluginClassLoader;

    /**
     * Global types under their own QName and also under their default element QName, which
     * getOrCreateType adds when the two differ.
     */
    private final NodeMap<ElementType> qName2GlobalType = new NodeMap<ElementType>();
    /**
     * Acts as the 'already built' check for element types; an entry is added before the type's
     * content is visited, so recursive references reach the same ElementType.
     */
    private final HashMap<XSType, ElementType> xsType2ElementTypeMap = new HashMap<XSType, ElementType>();
    /**
     * Caches only named simple types; anonymous ones get a new AttributeType on each use.
     */
    private final HashMap<XSType, AttributeType> xsType2AttributeTypeMap = new HashMap<XSType, AttributeType>();
    private final NodeMap<ElementInstance> qName2GlobalElement = new NodeMap<ElementInstance>();

    /**
     * Set by the visitor to the first global element named MTProject and null until one is seen.
     */
    private MtXmlSchemaElementInstance rootNode;
    private MtXmlSchemaElementInstance containerNode;
    private String rootNamespace;
    /**
     * Accumulates every parsed document, so getResult returns the schemas from all parses so far,
     * not only the latest.
     */
    private XSOMParser parser;
    private MtXmlFactory mtXmlFactory;

    private Schema(ClassLoader pluginClassLoader) {
        this.pluginClassLoader = pluginClassLoader;
    }

    /**
     * On a cache miss, builds and initialises a new instance; on every call, any requested
     * namespaces it lacks are added, even when the instance was cached. A null set skips that
     * step.
     */
    public synchronized static Schema getInstance(ClassLoader pluginClassLoader, Set<String> namespaces) {
        Schema schema = classLoaderToSchemaMap.get(pluginClassLoader);

        if (schema == null) {
            schema = new Schema(pluginClassLoader);
            try {
                schema.init();

                // Stored only after init succeeds, so a failed init leaves no cache entry and the
                // next call tries again.
                classLoaderToSchemaMap.put(pluginClassLoader, schema);
            } catch (SAXException e) {
                throw new RuntimeException(e);
            } catch (ParserConfigurationException e) {
                throw new RuntimeException(e);
            }
        }

        if (namespaces != null && !schema.namespaces.containsAll(namespaces)) {
            schema.addNamespaces(namespaces);
        }

        return schema;
    }

    /**
     * The order matters: the parser comes from the factory, and the Container lookup needs the
     * core namespace to be parsed and visited first. rootNamespace is still null here, so
     * addNamespace does not skip the core namespace.
     */
    private synchronized  void init() throws SAXException, ParserConfigurationException {
        mtXmlFactory = new MtXmlFactory(pluginClassLoader);
        parser = mtXmlFactory.newXSOMParser();
        addNamespace(MtXml.NAMESPACE_URI);

        // check root tag format
        getContainerElementInternal();

        // create java class binding
        @SuppressWarnings({"UnusedDeclaration"}) MtXmlJavaBinder javaBinder = new MtXmlJavaBinder(Schema.this);
    }

    @Override
    public synchronized void addNamespaces(Collection<String> namespaces) {
        // Created lazily; it collects namespaces pulled in through references, so that each one is
        // parsed at most once per call.
        HashSet<String> referencedNamespaces = null;

        // A failed parse is only logged, and the loop goes on with the rest.
        for (String namespaceURI : namespaces) {
            if (!this.namespaces.contains(namespaceURI)) {
                parseNamespace(namespaceURI);
            }
        }

        boolean hasResolvedNewNamespaces;
        // Repeats while a pass parsed something new, because each new document may name more
        // namespaces. Example: if A needs B and B needs C, the first pass parses B, the second C,
        // and the third finds nothing and stops.
        do {
            hasResolvedNewNamespaces = false;
            MtXmlFactory.MtXmlContentHandler contentHandler = mtXmlFactory.getContentHandler();

            for (String resolvedNamespace : contentHandler.getNamespaces()) {
                if (!namespaces.contains(resolvedNamespace) && !this.namespaces.contains(resolvedNamespace)
                        && (referencedNamespaces == null || !referencedNamespaces.contains(resolvedNamespace))) {
                    // A namespace whose parse fails is not recorded and does not set the flag, so
                    // it alone cannot keep the loop going.
                    if (parseNamespace(resolvedNamespace)) {
                        if (referencedNamespaces == null) {
                            referencedNamespaces = new HashSet<String>();
                        }
                        referencedNamespaces.add(resolvedNamespace);
                        hasResolvedNewNamespaces = true;
                    }
                }
            }
        } while(hasResolvedNewNamespaces);

        try {
            // The result covers every document parsed so far, so schemas whose target namespace is
            // already known are skipped and only new ones are visited.
            XSSchemaSet schemaSet = parser.getResult();

            if (schemaSet != null) {
                for (XSSchema schema : schemaSet.getSchemas()) {
                    String targetNamespace = schema.getTargetNamespace();

                    if (!this.namespaces.contains(targetNamespace)) {
                        schema.visit(new MyXSVisitor());
                        this.namespaces.add(targetNamespace);
                    }
                }
            } else {
                log.severe("schema could not be created for namespace " + namespaces.iterator().next());
            }
        } catch (Throwable e) {
            log.severe("exception while getting parser result: " + e);
        }

        // Requested namespaces are marked even if their parse failed, so a later addNamespace call
        // with them does nothing.
        this.namespaces.addAll(namespaces);
    }

    /**
     * Returns true only when a stream was found and parsed without error. The core namespace comes
     * from the bundled XSD URL and the others come through the plugin class loader. The stream is
     * closed in every case.
     */
    private boolean parseNamespace(String namespaceURI) {
        InputStream xsdStreamByNamespaceURI = null;
        try {
            xsdStreamByNamespaceURI = MtXml.NAMESPACE_URI.equals(namespaceURI) ? MtXml.MTXML_XSD_URL.openStream() : MtXml.getXsdStreamByNamespaceURI(namespaceURI, getPluginClassLoader());

            if (xsdStreamByNamespaceURI != null) {
                parser.parse(xsdStreamByNamespaceURI);
                return true;
            } else {
                log.severe("could not find xsd file for namespaceURI: " + namespaceURI);
            }
        } catch (IOException e) {
            log.severe("unable to open stream : " + namespaceURI  + " -> " + e);
        } catch (SAXException e) {
            log.severe("exception while parsing : " + namespaceURI  + " -> " + e);
        } finally {
            if (xsdStreamByNamespaceURI != null) {
                try {
                    xsdStreamByNamespaceURI.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * An absent default gives a null DefaultValue, not one holding an empty string.
     */
    static DefaultValue createDefaultValue(XmlString defaultValue) {
        return createDefaultValueByString(defaultValue != null ? defaultValue.value : null);
    }

    private static DefaultValue createDefaultValueByString(String defaultValue) {
        return defaultValue != null ? new DefaultValueImp(defaultValue) : null;
    }

    /**
     * Looks up the container once and caches it; the assert only runs when assertions are enabled.
     */
    private MtXmlSchemaElementInstance getContainerElementInternal() {
        if (containerNode == null) {
            containerNode = qName2GlobalElement.get(CONTAINER_ELEMENT_NAME, MtXml.NAMESPACE_URI).getElementInstance();
            assert containerNode != null;
        }
        return containerNode;
    }

    private static QName getQName(XSAttributeDecl attrDecl) {
        return MtXml.getAttributeQName(attrDecl.getName(), attrDecl.getTargetNamespace());
    }

    static QName getQName(XSElementDecl elemDecl) {
        return MtXml.getQName(elemDecl.getName(),
                elemDecl.getTargetNamespace());
    }

    /**
     * Anonymous types have no name, so they get a null QName.
     */
    private static QName getQName(XSType type) {
        String name = type.getName();
        return name != null ? MtXml.getQName(name, type.getTargetNamespace()) : null;
    }

    static QName getQNameWithDefaultNS(String name) {
        return MtXml.getQName(name, MtXml.NAMESPACE_URI);
    }

    @Override
    public MtXmlFactory getMtXmlFactory() {
        return mtXmlFactory;
    }

    @Override
    public void addNamespace(String namespace) {
        // Compares with rootNamespace by reference, not with equals, so only that same string
        // instance is skipped by this test.
        if (namespace != null && rootNamespace != namespace && !namespaces.contains(namespace)) {
            addNamespaces(Collections.singleton(namespace));
        }
    }

    @Override
    public MtXmlSchemaElementInstance getRootElement() {
        return rootNode;
    }

    @Override
    public MtXmlSchemaElement getContainerElement() {
        return containerNode;
    }

    @Override
    public Set<String> getNamespaces() {
        // Returns the internal set itself.
        return namespaces;
    }

    @Override
    public ClassLoader getPluginClassLoader() {
        return pluginClassLoader;
    }

    @Override
    public ElementType getElementType(QName qName) {
        return qName2GlobalType.get(qName);
    }

    @Override
    public Collection<? extends MtXmlSchemaElementInstance> getGlobalElements() {
        return qName2GlobalElement.values();
    }

    @Override
    public MtXmlSchemaElementInstance getGlobalElement(String name) {
        return getGlobalElement(getQNameWithDefaultNS(name));
    }

    @Override
    public ElementInstance getGlobalElement(QName qName) {
        return qName2GlobalElement.get(qName);
    }

    /**
     * currentPath is empty only at schema top level. currentParticlePath is null at top level and
     * is replaced by a fresh stack for each type whose content is visited.
     */
    final class MyXSVisitor implements XSVisitor {
        private final Stack<ElementType> currentPath = new Stack<ElementType>();

        private Stack<XSParticle> currentParticlePath;

        public void simpleType(XSSimpleType simpleType) {
        }

        /**
         * The particle stays pushed while its term is visited, so a nested elementDecl sees every
         * particle enclosing it within the current type.
         */
        public void particle(XSParticle particle) {
            currentParticlePath.push(particle);
            particle.getTerm().visit(this);
            currentParticlePath.pop();
        }

        public void empty(XSContentType contentType) {
        }

        public void wildcard(XSWildcard wildcard) {
        }

        public void modelGroupDecl(XSModelGroupDecl modelGroupDecl) {
            modelGroupDecl.getModelGroup().visit(this);
        }

        public void modelGroup(XSModelGroup modelGroup) {
            for (XSParticle particle : modelGroup.getChildren()) {
                particle.visit(this);
            }
        }

        /**
         * An element is required unless some enclosing particle has minOccurs 0, and multi-valued
         * if some particle has maxOccurs -1, which XSOM uses for unbounded. Example: a particle
         * with minOccurs 0 and maxOccurs unbounded gives false and true; maxOccurs 5 alone leaves
         * it single-valued.
         */
        public void elementDecl(XSElementDecl elemDecl) {
            boolean isRequiredValue = true;
            boolean isMultiValued = false;

            if (currentParticlePath != null) {
                for (XSParticle particle : currentParticlePath) {
                    if (particle.getMinOccurs() == 0) {
                        isRequiredValue = false;
                    }
                    if (particle.getMaxOccurs() == -1) {
                        isMultiValued = true;
                    }
                }
            }

            // An empty path means a top-level declaration reached from schema().
            if (currentPath.isEmpty()) {
                assert elemDecl.isGlobal();
                MtXmlSchemaElementInstance globalElement = getOrCreateGlobalElement(elemDecl);
                // Only the first global MTProject element becomes the root; later ones do not
                // replace it.
                if (rootNode == null && elemDecl.getName().equals("MTProject")) {
                    rootNode = globalElement;
                    rootNamespace = elemDecl.getTargetNamespace();
                }
            } else {
                ElementType currentType = currentPath.peek();

                if (elemDecl.isLocal()) {
                    // Local declarations belong to the type on top of the stack, while global ones
                    // are added as references to the shared global instance.
                    currentType.addLocalElement(this, currentType, elemDecl, isRequiredValue, isMultiValued);
                } else if (elemDecl.isGlobal()) {
                    currentType.addElementRef(getOrCreateGlobalElement(elemDecl), isRequiredValue, isMultiValued, false);
                } else {
                    throw new RuntimeException("There should be no element declarations neigther local nor global.");
                }
            }
        }

        /**
         * The type and the substitution head are built first, and the map is checked again
         * afterwards.
         */
        ElementInstance getOrCreateGlobalElement(XSElementDecl elemDecl) {
            if (elemDecl == null) {
                return null;
            }

            ElementInstance elementInstance = qName2GlobalElement.get(elemDecl.getName(), elemDecl.getTargetNamespace());

            if (elementInstance == null) {
                ElementType elementType = getOrCreateType(elemDecl.getType(), null);
                ElementInstance substHead = getOrCreateGlobalElement(elemDecl.getSubstAffiliation());
                // Building the type may already have created this element through a recursive reference.
                elementInstance = qName2GlobalElement.get(elemDecl.getName(), elemDecl.getTargetNamespace());
                if (elementInstance == null) {
                    elementInstance = new ElementInstance(elementType, getQName(elemDecl), createDefaultValue(elemDecl.getDefaultValue()), substHead);
                    qName2GlobalElement.put(elementInstance);
                }
            }
            return elementInstance;
        }

        /**
         * For an extension the base type is built first, so the new ElementType can link to it.
         * Simple bases and anyType do not count as derivation.
         */
        ElementType getOrCreateType(XSType type, ElementType owningType) {
            if (type == null) {
                return null;
            }
            
            ElementType mtXmlSchemaElementType = getElementType(type);
            if (mtXmlSchemaElementType == null) {
                boolean isDerived = type.getBaseType() != null && !type.getBaseType().isSimpleType() && !type.getBaseType().getName().equals("anyType");

                assert !isDerived || type.getDerivationMethod() == XSType.EXTENSION : "only element type extensions are supported.";

                ElementType baseElementType = isDerived ? getOrCreateType(type.getBaseType(), null) : null;
                // Building the base may already have built this type through its content.
                mtXmlSchemaElementType = getElementType(type);
                if (mtXmlSchemaElementType != null) {
                    return mtXmlSchemaElementType;
                }

                // The owning type is kept only for local types. The last flag is true for simple
                // types and for complex types with simple content.
                mtXmlSchemaElementType = new ElementType(getSchema(), baseElementType, getQName(type), type.isLocal() ? owningType : null, type.isSimpleType(), type.isSimpleType() || type.isComplexType() && type.asComplexType().getContentType().asSimpleType() != null);

                if (!type.isLocal()) {
                    qName2GlobalType.put(mtXmlSchemaElementType);
                    // Compares QNames by reference. If another type is already stored under the
                    // default element QName, the put returns it and an exception is thrown, since
                    // the two names would clash.
                    if (mtXmlSchemaElementType.getDefaultElementQName() != mtXmlSchemaElementType.getQName() && qName2GlobalType.put(mtXmlSchemaElementType.getDefaultElementQName(), mtXmlSchemaElementType) != null) {
                        throw new UnsupportedOperationException("Different types, which names only differ in the suffix Type, are not supported!");
                    }
                }

                // Registered before its content is visited, so references inside the content back
                // to this type resolve to this instance.
                xsType2ElementTypeMap.put(type, mtXmlSchemaElementType);
                visitNewType(mtXmlSchemaElementType, type);
            }
            return mtXmlSchemaElementType;
        }

        private Schema getSchema() {
            return Schema.this;
        }

        private ElementType getElementType(XSType type) {
            return xsType2ElementTypeMap.get(type);
        }

        /**
         * Simple types have no content to walk. The outer particle path is saved and restored so
         * that siblings that follow in the enclosing model group still get correct required and
         * multi-valued flags.
         */
        private void visitNewType(ElementType mtXmlSchemaElementType, XSType type) {
            if (!type.isSimpleType()) {
                currentPath.push(mtXmlSchemaElementType);
                Stack<XSParticle> oldParticlePath = currentParticlePath;
                currentParticlePath = new Stack<XSParticle>();
                type.visit(this);
                currentParticlePath = oldParticlePath;
                currentPath.pop();
            }
        }

        /**
         * Reaching this, or the other throwing callbacks below, aborts the walk; addNamespaces
         * then logs the exception.
         */
        public void attGroupDecl(XSAttGroupDecl attGroupDecl) {
            throw new UnsupportedOperationException();
        }

        public void xpath(XSXPath xpath) {
        }

        public void annotation(XSAnnotation annotation) {
            throw new UnsupportedOperationException();
        }

        /**
         * Element declarations come first so that the root and global elements exist; the named
         * complex types that follow cover types no element uses.
         */
        public void schema(XSSchema schema) {
            for (XSElementDecl elementDecl : schema.getElementDecls().values()) {
                elementDecl.visit(this);
            }
            for (XSComplexType complexType : schema.getComplexTypes().values()) {
                if (!complexType.isLocal()) {
                    getOrCreateType(complexType, null);
                }
            }
        }

        public void notation(XSNotation notation) {
            throw new UnsupportedOperationException();
        }

        public void identityConstraint(XSIdentityConstraint identityConstraint) {
        }

        public void facet(XSFacet facet) {
            throw new UnsupportedOperationException();
        }

        /**
         * Attributes are added before the content is visited, both on the type at the top of
         * currentPath.
         */
        public void complexType(XSComplexType complexType) {
            for (XSAttributeUse attributeUse : complexType.getAttributeUses()) {
                attributeUse.visit(this);
            }
            complexType.getContentType().visit(this);
        }

        public void attributeUse(XSAttributeUse attributeUse) {
            attributeUse.getDecl().visit(this);
        }

        /**
         * Assumes a type visit is in progress, because it adds to the type on top of currentPath.
         */
        public void attributeDecl(XSAttributeDecl attrDecl) {
            currentPath.peek().addAttribute(getQName(attrDecl), getAttributeType(attrDecl.getType()), createDefaultValue(attrDecl.getDefaultValue()));
        }

        /**
         * Unnamed simple types are not cached, so each use of one gets its own AttributeType with
         * a null QName.
         */
        private AttributeType getAttributeType(XSSimpleType type) {
            AttributeType mtXmlSchemaAttributeType = xsType2AttributeTypeMap.get(type);
            if (mtXmlSchemaAttributeType == null) {
                QName qName = getQName(type);
                mtXmlSchemaAttributeType = new AttributeType(getSchema(), qName);
                if (qName != null) {
                    xsType2AttributeTypeMap.put(type, mtXmlSchemaAttributeType);
                }
            }
            return mtXmlSchemaAttributeType;
        }
    }
}
