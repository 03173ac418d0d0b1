/*
 * Builds XML DOM documents from an MtProject or an MtContainer tree and serializes them to
 * strings, streams or files. Each generate call first picks the plugin class loader and then runs
 * selectSchema. That step gathers the namespace URIs in use, loads the matching MtXmlSchema,
 * creates a DocumentBuilder, reads the root schema element and assigns namespace prefixes.
 * Elements are then produced through ReflectiveGenerator, which calls back into this object as its
 * MtXmlGeneratorSession. Finally the root receives the xsi:schemaLocation attribute and xmlns
 * bindings. Schema, builder, root schema element and prefix maps are instance fields that each
 * generate call replaces, so the session getters reflect only the most recent call.
 */
package de.zendemex.mtsdk.mtxml;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaAttribute;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;
import de.zendemex.mtsdk.util.QNamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Serves as the session that generators and attribute bindings query for schema, class loader and
 * prefixes, and as the SAX ErrorHandler installed on its own DocumentBuilder.
 */
public class MtXmlGenerator implements ErrorHandler, MtXmlGeneratorSession {
    /**
     * Shared by all instances; each write creates a fresh Transformer from it rather than sharing
     * one.
     */
    private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();

    /**
     * Null until the first selectSchema call, because retrieveDocumentBuilder assigns it there.
     */
    private DocumentBuilder documentBuilder;
    private MtXmlSchema mtXmlSchema = null;
    private MtXmlSchemaElement rootSchemaElement;
    private ClassLoader pluginClassLoader;

    /**
     * Namespace set from the latest selectSchema call; it drives both the schema lookup and
     * createUniquePrefixes.
     */
    private HashSet<String> namespaceURIs;
    /**
     * Forward and reverse prefix tables, always cleared and refilled together, so each holds the
     * inverse of the other.
     */
    private final HashMap<String, String> prefix2NamespaceMap = new HashMap<String, String>();
    private final HashMap<String, String> namespace2PrefixMap = new HashMap<String, String>();

    /**
     * Order matters: selectSchema reads the class loader set just before it, and newDocument needs
     * the builder that selectSchema creates.
     */
    public Document generateMtXml(MtProject project) {
        retrievePluginClassLoader(project);
        selectSchema(project);

        Document document = documentBuilder.newDocument();
        Element rootElement = ReflectiveGenerator.getInstance().generate(this, project, rootSchemaElement, document);
        // Runs after generation but reads only the prefix map built in selectSchema, so the
        // bindings cover the selected namespaces, not just those actually emitted.
        addRootElementSpecialAttributes(rootElement);
        document.appendChild(rootElement);
        return document;
    }

    public Document generateMtXmlContainer(MtContainer container) {
        return generateMtXmlContainer(container, false, false);
    }

    public Document generateMtXmlContainer(MtContainer container, boolean childrenOnly) {
        return generateMtXmlContainer(container, childrenOnly, false);
    }

    /**
     * The root is always a default-namespace element named after the root schema element; the
     * container's elements go under it according to childrenOnly and noChildren.
     */
    public Document generateMtXmlContainer(MtContainer container, boolean childrenOnly, boolean noChildren) {
        retrievePluginClassLoader(container);
        selectSchema(container);
        Document document = documentBuilder.newDocument();
        Element rootElement = createMtXmlElement(document, rootSchemaElement.getName());
        generateContainerElements(this, container, rootElement, childrenOnly, noChildren);
        addRootElementSpecialAttributes(rootElement);
        document.appendChild(rootElement);
        return document;
    }

    /**
     * Containers without a project fall back to MtXml.DEFAULT_PLUGIN_LOADER.
     */
    private void retrievePluginClassLoader(MtContainer container) {
        MtProject project = container.getProject();
        if (project != null) {
            pluginClassLoader = project.getPluginClassLoader();
        } else {
            pluginClassLoader = MtXml.DEFAULT_PLUGIN_LOADER;
        }
    }

    private void selectSchema(MtContainer container) {
        ClassLoader pluginClassLoader = getPluginClassLoader();
        assert (pluginClassLoader != null);
        // Reset so that a set left over from an earlier call is never reused.
        namespaceURIs = null;
        if (container instanceof MtProject) {
            Set<String> namespaceSet = ((MtProject) container).getNamespaceSet();
            // A project's declared namespace set is copied and used as is, but only when
            // non-empty; otherwise the tree is scanned below.
            if (!namespaceSet.isEmpty()) {
                namespaceURIs = new HashSet<String>(namespaceSet);
            }
        }

        if (namespaceURIs == null) {
            namespaceURIs = new HashSet<String>();
            findNamespaceURIs(namespaceURIs, container);
        }
        mtXmlSchema = MtXmlSchema.getInstance(pluginClassLoader, namespaceURIs);
        retrieveDocumentBuilder();
        rootSchemaElement = mtXmlSchema.getRootElement();
        createUniquePrefixes();
    }

    /**
     * Walks the whole tree, because the visitor re-enters itself via visitChildrenOfWith,
     * collecting each extension's namespace plus the namespaces of extension attribute objects.
     */
    private void findNamespaceURIs(final HashSet<String> namespaceURIs, MtContainer container) {
        container.acceptMtContainerVisitor(new MtContainerVisitor() {
            @Override
            public void visit(MtContainer container) {
                if (container instanceof MtExtension) {
                    namespaceURIs.add(MtXml.getMtNamespaceUriFromMtExtension((MtExtension) container));
                }
                ContainerUtils.addExtensionMtAttributeObjectsNamespacesOfTo(container, namespaceURIs);
                ContainerUtils.visitChildrenOfWith(container, this);
            }
        });
    }

    private void retrieveDocumentBuilder() {
        try {
            documentBuilder = mtXmlSchema.getMtXmlFactory().newDocumentBuilder();
            // Installs this object as error handler, which rethrows every SAX warning, error and
            // fatal error.
            documentBuilder.setErrorHandler(this);
        } catch (ParserConfigurationException e) {
            // The checked configuration failure is wrapped unchecked, so generate callers don't
            // declare it.
            throw new RuntimeException(e);
        }
    }

    private void addRootElementSpecialAttributes(Element rootElement) {
        // The literal xsi prefix is used with the schema-instance namespace URI.
        rootElement.setAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "xsi:schemaLocation", MtXml.SCHEMA_LOCATION);
        addNamespacePrefixBindings(rootElement);
    }

    private void addNamespacePrefixBindings(Element rootElement) {
        // MtXml.NAMESPACE_URI becomes the unprefixed default; every other namespace in the prefix
        // map gets its own xmlns:prefix attribute.
        rootElement.setAttribute("xmlns", MtXml.NAMESPACE_URI);

        for (Map.Entry<String, String> prefix2NamespacePair : prefix2NamespaceMap.entrySet()) {
            rootElement.setAttribute("xmlns:" + prefix2NamespacePair.getKey(), prefix2NamespacePair.getValue());
        }
    }

    /**
     * Namespaces whose candidate prefix is null get no entry, so their elements come out
     * unprefixed. For duplicates, if two URIs both yield candidate "p", the first one iterated
     * keeps "p" and the second tries "p1", then "p2" and so on until free. HashSet iteration order
     * decides which URI keeps the bare prefix.
     */
    private void createUniquePrefixes() {
        prefix2NamespaceMap.clear();
        namespace2PrefixMap.clear();

        StringBuilder prefixBuilder = new StringBuilder();

        for (String namespaceURI : namespaceURIs) {
            String prefixCandidate = MtXml.getPrefixByNamespaceURI(namespaceURI);
            String prefix = prefixCandidate;
            if (prefixCandidate != null) {
                if (prefix2NamespaceMap.containsKey(prefix)) {
                    prefixBuilder.setLength(0);
                    prefixBuilder.append(prefixCandidate);
                    int i = 0;
                    do {
                        i++;
                        // Truncates back to the candidate before each append, so attempts go "p1",
                        // "p2" rather than "p12".
                        prefixBuilder.setLength(prefixCandidate.length());
                        prefixBuilder.append(i);
                    } while (prefix2NamespaceMap.containsKey(prefix = prefixBuilder.toString()));
                }
                prefix2NamespaceMap.put(prefix, namespaceURI);
                namespace2PrefixMap.put(namespaceURI, prefix);
            }
        }
    }

    /**
     * Generates the project with this instance's state, then serializes it to a string.
     */
    public String writeMtProject(MtProject project) throws TransformerException {
        return writeXml(generateMtXml(project));
    }

    public void writeMtProject(MtProject project, File xmlFile) throws TransformerException, IOException {
        writeXml(generateMtXml(project), xmlFile);
    }

    /**
     * Returns the whole serialized document held in memory.
     */
    public static String writeXml(Document doc) throws TransformerException {
        StringWriter stringWriter = new StringWriter();
        writeXml(doc, new StreamResult(stringWriter));
        return stringWriter.getBuffer().toString();
    }

    public static void writeXml(Document doc, File xmlFile) throws TransformerException, FileNotFoundException, IOException {
        // The stream is closed in finally even when transformation fails; flush comes first on
        // success.
        FileOutputStream fos = new FileOutputStream(xmlFile);
        try {
            writeXml(doc, fos);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    public static void writeXml(Document doc, OutputStream ostream) throws TransformerException {
        writeXml(doc, new StreamResult(ostream));
    }

    /**
     * Enables indentation and sets the declaration's standalone to "no"; a new Transformer is made
     * per call.
     */
    private static void writeXml(Document document, StreamResult result) throws TransformerConfigurationException, TransformerException {
        Transformer transformer = TRANSFORMER_FACTORY.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.STANDALONE, "no");
        DOMSource source = new DOMSource(document);
        transformer.transform(source, result);
    }

    // implementation of org.xml.sax.ErrorHandler interface

    @Override
    public void error(SAXParseException exception) throws SAXException {
        // Any recoverable parse error aborts processing.
        throw exception;
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
        // Rethrown unchanged.
        throw exception;
    }

    @Override
    public void warning(SAXParseException exception) throws SAXException {
        // Warnings are rethrown too, so they are treated as strictly as errors.
        throw exception;
    }

    public static void generateContainerElements(final MtXmlGeneratorSession generatorSession,
                                                 MtContainer parentContainer,
                                                 final Element parentXmlElement) {
        generateContainerElements(generatorSession, parentContainer, parentXmlElement, false, false);
    }

    public static void generateContainerElements(final MtXmlGeneratorSession generatorSession,
                                                 MtContainer parentContainer,
                                                 final Element parentXmlElement,
                                                 boolean childrenOnly) {
        generateContainerElements(generatorSession, parentContainer, parentXmlElement, childrenOnly, false);
    }

    /**
     * Every visited container's element is appended directly to parentXmlElement, so descendants
     * are added flat beside their ancestors rather than nested. An ignored container returns
     * before recursion, so its whole subtree is skipped. noChildren stops after the first level
     * visited.
     */
    public static void generateContainerElements(final MtXmlGeneratorSession generatorSession,
                                                 MtContainer parentContainer,
                                                 final Element parentXmlElement,
                                                 boolean childrenOnly,
                                                 final boolean noChildren) {
        final Document ownerDocument = parentXmlElement.getOwnerDocument();

        MtContainerVisitor visitor = new MtContainerVisitor() {
            @Override
            public void visit(MtContainer container) {
                if (shouldIgnoreContainer(container)) {
                    return;
                }
                parentXmlElement.appendChild(ReflectiveGenerator.getInstance().generate(
                        generatorSession,
                        container,
                        generatorSession.getRootSchemaElement().getElement(MtXml.getElementQNameByMtObject(container)),
                        ownerDocument
                ));
                if (!noChildren) {
                    ContainerUtils.visitChildrenOfWith(container, this);
                }
            }
        };
        // For a project, or when childrenOnly is set, the parent itself gets no element and only
        // its children are visited; otherwise the parent's own element comes first.
        if (parentContainer instanceof MtProject || childrenOnly) {
            ContainerUtils.visitChildrenOfWith(parentContainer, visitor);
        } else {
            parentContainer.acceptMtContainerVisitor(visitor);
        }
    }

    /**
     * Implementing the DontGenerateContainer type alone excludes a container and its subtree from
     * output.
     */
    public static boolean shouldIgnoreContainer(MtContainer container) {
        return container instanceof DontGenerateContainer;
    }

    public static void addAttributesToElement(MtXmlGeneratorSession generatorSession,
                                              MtObject mto,
                                              Element xmlElement,
                                              MtXmlSchemaElement schemaElement) {
        // Each schema attribute's Java binding decides itself what, if anything, it writes onto
        // the element.
        for (MtXmlSchemaAttribute schemaAttribute : schemaElement.getAttributes()) {
            schemaAttribute.getMtXmlJavaBinding().generateXml(generatorSession, mto, xmlElement);
        }
    }

    public static void appendXmlElementToNode(Node xmlParentNode, Element newXmlElement, boolean skipIfTrivial) {
        // With skipIfTrivial set, an element with neither attributes nor child nodes is dropped;
        // otherwise it is always appended.
        if (!skipIfTrivial || isNonTrivialNode(newXmlElement)) {
            xmlParentNode.appendChild(newXmlElement);
        }
    }

    public static boolean isNonTrivialNode(Element newXmlElement) {
        return newXmlElement.hasAttributes() || newXmlElement.hasChildNodes();
    }

    public static final void setXmlAttribute(Element xmlElement, String name, String value) {
        // A null namespace makes an unqualified attribute, as schema attributes here are expected
        // to be.
        xmlElement.setAttributeNS(null, name, value);
    }

    @Override
    public Element createMtXmlElement(Document document, MtXmlSchemaElement schemaElement) {
        // Takes the namespace from the schema element's QName and the qualified name from
        // getPrefixedName, so the prefix matches the xmlns bindings on the root.
        return document.createElementNS(schemaElement.getQName().getNamespaceURI(), getPrefixedName(schemaElement));
    }

    @Override
    public String getPrefixedName(QNamed qNamed) {
        String prefix = getPrefixByNamespace(qNamed.getQName().getNamespaceURI());
        String name = qNamed.getQName().getName();
        // For a prefix "p" and name "x" this gives "p:x"; with no prefix, just "x".
        return prefix != null ? (prefix + ":" + name) : name;
    }

    @Override
    public String getPrefixByNamespace(String namespaceURI) {
        // The default namespace, null or MtXml.NAMESPACE_URI, never gets a prefix since xmlns
        // covers it; unmapped namespaces also yield null.
        return isDefaultNamespace(namespaceURI) ? null : namespace2PrefixMap.get(namespaceURI);
    }

    public static boolean isDefaultNamespace(String namespaceURI) {
        return namespaceURI == null || namespaceURI.equals(MtXml.NAMESPACE_URI);
    }

    public static Element createMtXmlElement(Document document, String namespaceURI, String elementName) {
        return document.createElementNS(namespaceURI, elementName);
    }

    /**
     * Creates the element in MtXml.NAMESPACE_URI with the name used as given, without any prefix.
     */
    public static Element createMtXmlElement(Document document, String elementName) {
        return createMtXmlElement(document, MtXml.NAMESPACE_URI, elementName);
    }

    public static Element createMtXmlElementWithValue(Document ownerDocument, String name, String propertyString) {
        return createMtXmlElementWithValue(ownerDocument, MtXml.NAMESPACE_URI, name, propertyString);
    }

    public static Element createMtXmlElementWithValue(Document ownerDocument, String namespaceURI, String name, String propertyString) {
        Element newElement = createMtXmlElement(ownerDocument, namespaceURI, name);
        // A null value leaves the element without a text node.
        if (propertyString != null) {
            newElement.appendChild(ownerDocument.createTextNode(propertyString));
        }
        return newElement;
    }

    @Override
    public Element createMtXmlElementWithValue(Document document, MtXmlSchemaElement schemaElement, String propertyString) {
        // Uses the same namespace and prefix resolution as the schema-based createMtXmlElement.
        return createMtXmlElementWithValue(document, schemaElement.getQName().getNamespaceURI(), getPrefixedName(schemaElement), propertyString);
    }

    public static String normalizeLineEndings(String scriptText) {
        // Removes every carriage return: "a\r\nb" becomes "a\nb", but a lone CR is dropped, so
        // "a\rb" becomes "ab".
        return scriptText.replace("\r", "");
    }

    @Override
    public MtXmlSchema getSchema() {
        // Null until a generate call has run selectSchema.
        return mtXmlSchema;
    }

    @Override
    public MtXmlSchemaElement getRootSchemaElement() {
        // Generators use this to look up child schema elements by QName.
        return rootSchemaElement;
    }

    @Override
    public ClassLoader getPluginClassLoader() {
        // Set by retrievePluginClassLoader; selectSchema asserts it is non-null.
        return pluginClassLoader;
    }
}
