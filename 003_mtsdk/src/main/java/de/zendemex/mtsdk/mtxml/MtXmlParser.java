/*
 * Turns an MTXML DOM document into a scene graph rooted at an MtProject. The constructors only
 * parse or store the DOM; the graph is built lazily on the first getProject call, which walks the
 * document element recursively. Attributes become setter calls. Each child element goes to a
 * property setter, to its schema element's Java binding, or is instantiated as an attribute object
 * and handed to its parent. Bindings call back into this object through the session methods.
 * Containers register by id in a shared map, and parent links that cannot be resolved yet are
 * queued and retried after the whole tree has been walked.
 */
package de.zendemex.mtsdk.mtxml;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtFontProvider;
import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtos.MTProject;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaAttribute;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementOccurrence;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementType;
import de.zendemex.mtsdk.mtxml.util.AttributeObjectAccessMethods;
import de.zendemex.mtsdk.mtxml.util.PropertyAccessMethods;
import de.zendemex.mtsdk.mtxml.util.SetterTypeComparator;
import de.zendemex.mtsdk.mtxml.util.TextValueInterpretation;
import de.zendemex.mtsdk.util.QName;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class MtXmlParser implements MtXmlParserSession {
    private static final Logger log = Logger.getLogger(MtXmlParser.class.getCanonicalName());

    private final DocumentBuilder documentBuilder;

    /**
     * Shared by all parsers; it orders the TreeMap built in getSetterMapInTypePriorityOrder, so it
     * decides which setter overload is tried first.
     */
    private static Comparator<? super Class<?>>  setterArgumentComparator = SetterTypeComparator.getInstance();

    /**
     * Parsed DOM; stays null after the class-loader-only constructor until parseString is called,
     * so getProject must not be called before that.
     */
    private Document mtxml;
    /**
     * Cached scene graph; null means not built yet, and parseString resets it so the next
     * getProject rebuilds from the new document.
     */
    private MtProject root;
    /**
     * Key under which the project root is put into containerIds, so containers whose parent id
     * equals it attach directly to the project; never null, because the setter maps null to the
     * default.
     */
    private String projectPseudoId = "";
    /**
     * Id to container map, filled by registerContainerAndSetParent and cleared at the start of
     * every build; a second container with the same id replaces the first.
     */
    private final Map<String,MtContainer> containerIds = new HashMap<String,MtContainer>();
    /**
     * Parent assignments that failed during the walk, run in queue order once the walk is
     * complete.
     */
    private final List<Runnable> postponedJobs = new LinkedList<Runnable>();
    private final ClassLoader pluginClassLoader;


    private final MtXmlSchema mtXmlSchema;

    /**
     * Handed to the project at the end of createSceneGraph, so changing it after the graph was
     * built does not affect that graph.
     */
    private MtFontProvider fontProvider = MtFontProvider.DEFAULT_FONT_PROVIDER;

    /**
     * The document builder comes from the schema's factory for this class loader, and its error
     * handler logs each report instead of rethrowing it; a configuration failure is wrapped in a
     * RuntimeException.
     */
    public MtXmlParser(ClassLoader pluginClassLoader) {
        this.pluginClassLoader = pluginClassLoader;
        this.mtXmlSchema = MtXmlSchema.getInstance(pluginClassLoader);
        try {
            documentBuilder = mtXmlSchema.getMtXmlFactory().newDocumentBuilder();
            documentBuilder.setErrorHandler(createErrorHandler());
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    public MtXmlParser(ClassLoader pluginClassLoader, Document mtXmlDocument) {
        this(pluginClassLoader, mtXmlDocument, true, null);
    }

    /**
     * Wraps an already parsed document without parsing anything; a null pseudo id is replaced by
     * the default through setProjectPseudoId.
     */
    public MtXmlParser(ClassLoader pluginClassLoader,
            Document mtXmlDocument, boolean checkIdentityConstraints, String projectPseudoId) {
        this(pluginClassLoader);
        setProjectPseudoId(projectPseudoId);
        this.mtxml = mtXmlDocument;
    }

    public MtXmlParser(ClassLoader pluginClassLoader, String mtXmlContent) throws SAXException {
        this(pluginClassLoader);
        parseString(mtXmlContent);
    }

    /**
     * An IOException cannot come from a string reader in normal use and is wrapped; SAXException
     * propagates. Resetting root makes the next getProject use the new document.
     */
    public void parseString(String mtXmlContent) throws SAXException {
        try {
            mtxml = documentBuilder.parse(new InputSource(new StringReader(mtXmlContent)));
            root = null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public MtXmlParser(ClassLoader pluginClassLoader, File file) throws IOException, SAXException {
        this(pluginClassLoader);
        // Checked before parsing so a missing file fails with a clear message instead of a parser
        // exception.
        if (!file.exists()) {
            throw new IllegalArgumentException("File: \"" + file + "\" does not exist.");
        }
        mtxml = documentBuilder.parse(file);
    }

    public MtXmlParser(ClassLoader pluginClassLoader, InputStream in) throws IOException, SAXException {
        this(pluginClassLoader);
        mtxml = documentBuilder.parse(in);
    }

    public MtXmlParser(ClassLoader pluginClassLoader, URL url) throws IOException, SAXException {
        this(pluginClassLoader, url.openStream());
    }

    @Override
    public MtProject getProject() {
        checkSceneGraph();
        return root;
    }

    /**
     * Builds the graph at most once per parsed document; later calls return the cached root.
     */
    private void checkSceneGraph() {
        if (root != null) {
            return;
        }
        createSceneGraph();
    }

    /**
     * Order matters: the maps are cleared and the root is registered before the walk so children
     * naming the pseudo id attach at once, and postponed jobs run only after the walk so forward
     * references to later containers resolve. The class loader and font provider are set last.
     */
    private void createSceneGraph() {
        Node project = mtxml.getDocumentElement();
        // Only the local name is compared, so the namespace of the document element is not checked
        // here.
        if (!getNodeName(project).equals(MtXmlSchema.ROOT_NODE_NAME)) {
            throw new IllegalArgumentException("The document element has to be an " + MtXmlSchema.ROOT_NODE_NAME);
        }
        root = new MTProject();
        containerIds.clear();
        postponedJobs.clear();
        containerIds.put(projectPseudoId, root);
        setupMtObjectFromNode(root, mtXmlSchema.getRootElement(), project);
        runPostponedJobs();
        root.setPluginClassLoader(pluginClassLoader);
        root.setFontProvider(fontProvider);
    }

    @Override
    public void setupMtObjectFromNode(MtObject object, MtXmlSchemaElement mtXmlSchemaElement, Node node) {
        setParametersByAttributes(object, mtXmlSchemaElement, node.getAttributes());
        parseChildren(object, mtXmlSchemaElement, node);
    }

    @Override
    public void parseChildren(MtObject object, MtXmlSchemaElement mtXmlSchemaNode, Node node) {
        // Iterates over every child node, including text and comments; parseChildElement ignores
        // anything that is not an element.
        NodeList children = node.getChildNodes();

        for (int i = 0; i < children.getLength(); ++i) {
            parseChildElement(object, mtXmlSchemaNode, children.item(i));
        }
    }

    /**
     * Resolves the child's schema element from the parent's schema, honouring xsi:type, and then
     * dispatches: property-named elements go to setters, schema-known elements to their Java
     * binding, and anything else is instantiated reflectively and must be an MtAttributeObject.
     */
    @Override
    public void parseChildElement(
            MtObject object, MtXmlSchemaElement parentSchemaElement, Node childNode) {
        if (childNode.getNodeType() != Node.ELEMENT_NODE ) {
            return;
        }

        /*
         * setup the schema element for this child node
         */
        MtXmlSchemaElement childMtXmlSchemaElement = null;

        // Each namespace met in the document is added to the schema, presumably so its elements
        // can be resolved.
        mtXmlSchema.addNamespace(childNode.getNamespaceURI());

        // Without a parent schema element the child stays unresolved and takes the property or
        // reflective path below.
        if (parentSchemaElement != null && parentSchemaElement.isElement()) {
            childMtXmlSchemaElement = parentSchemaElement.getElement(getNodeQName(childNode));
            if (childMtXmlSchemaElement != null) {

                // look if there is an xsi:type attribute in this element
                Node type = childNode.getAttributes().getNamedItemNS("http://www.w3.org/2001/XMLSchema-instance", "type");
                if (type != null) {
                    // Splits the xsi:type value, e.g. "ns:Foo" gives prefix "ns" and local name
                    // "Foo"; with no colon the prefix is null and lookupNamespaceURI resolves the
                    // default namespace.
                    String qName   = type.getTextContent();
                    String localName;
                    String prefix;
                    int    colon = qName.indexOf(':');
                    if (colon >= 0) {
                        localName = qName.substring(colon + 1);
                        prefix = qName.substring(0, colon);
                    }
                    else {
                        localName = qName;
                        prefix = null;
                    }
                    String typeNamespaceURI = childNode.lookupNamespaceURI(prefix);

                    this.mtXmlSchema.addNamespace(typeNamespaceURI);

                    MtXmlSchemaElementType substituteForType = mtXmlSchema.getElementType(MtXml.getQName(localName, typeNamespaceURI));
                    // the type is null if the schema has no matching type
                    if (substituteForType != null && substituteForType != childMtXmlSchemaElement.getType()) {
                        childMtXmlSchemaElement = childMtXmlSchemaElement.asElement().getDerivedByType(substituteForType);
                    }
                }
            }
        }

        /*
         * setup the child node or its retrieved object to the parent object
         */
        if (isProperty(childNode)) {
            // Property-named elements take precedence, even when a schema element was found for
            // them.
            setPropertyElement(object, (Element)childNode, childMtXmlSchemaElement);
        } else if (childMtXmlSchemaElement != null) {
            childMtXmlSchemaElement.getMtXmlJavaBinding().parseXmlNode(this, object, childNode);
        } else {
            // The schema element is always null on this path, so the created object's attributes
            // and children are applied without schema information.
            MtObject sceneGraph = getSceneGraphFromNode(childMtXmlSchemaElement, childNode);
            if (sceneGraph instanceof MtAttributeObject) {
                if (object instanceof MtAttributeObjectCarrier) {
                    setAttributeObject((MtAttributeObjectCarrier)object,
                    (MtAttributeObject)sceneGraph, parentSchemaElement);
                }
                else {
                    log.warning("Expected an MtObjectCarrier to add the " +
                    "MtAttributeObject " +
                            sceneGraph +
                            " to, but got " + object + " !");
                }
            }
            else {
                log.warning("Expected an MtAttributeObject, but got an " + sceneGraph + " !");
            }
        }
    }

    /**
     * The Java class is chosen from the node's namespace and local name through the plugin class
     * loader.
     */
    private MtObject getSceneGraphFromNode(MtXmlSchemaElement schemaElement, Node node) {
        MtObject sceneGraph = createInstanceFromNode(MtObject.class, node, pluginClassLoader);
        setupMtObjectFromNode(sceneGraph, schemaElement, node);
        return sceneGraph;
    }

    @Override
    public void setParametersByAttributes(MtObject object,
            MtXmlSchemaElement mtXmlSchemaElement,
            NamedNodeMap attributes) {
        setParametersByAttributes(object, mtXmlSchemaElement, attributes, null);
    }

    /**
     * The prefix is passed on as the first name part for setter lookup; setPropertyElement uses it
     * to apply a property element's attributes with the element's name as prefix. A null attribute
     * map is ignored.
     */
    public void setParametersByAttributes(MtObject object,
            MtXmlSchemaElement mtXmlSchemaElement,
            NamedNodeMap attributes, String prefix) {
        if (attributes == null) return;

        for (int i = 0; i < attributes.getLength(); ++i) {
            Node attribute = attributes.item(i);
            // The schema attribute is looked up by the attribute's qualified node name; without a
            // schema element every attribute goes to reflective setters.
            setPropertyAttribute(object, (Attr) attribute, mtXmlSchemaElement != null ? mtXmlSchemaElement
                .getAttribute(attribute.getNodeName()) : null, prefix);
        }
    }

    @Override
    public void registerContainerAndSetParent(MtContainer container, String parentId) {
        containerIds.put(container.getId(), container);
        if (!(container instanceof MtProject)) {
            setParentByParentIdWhenPossible(container, parentId);
        }
    }

    private static <MTOBJECT extends MtObject> MTOBJECT createInstanceFromNode(
            Class<MTOBJECT> assignesToClass, Node node, ClassLoader pluginClassLoader) {
        return MtXml.createMtObjectInstanceFromNamespaceAndElementName(
                assignesToClass, node.getNamespaceURI(), getNodeName(node), pluginClassLoader);
    }



    public static final boolean isProperty(Node node) {
        return node.getNodeType() == Node.ELEMENT_NODE && MtXml.isPropertyName(getNodeName(node));
    }

    public static final boolean isAttributeObject(Node node) {
        return node.getNodeType() == Node.ELEMENT_NODE
                && MtXml.isAttributeObjectName(getNodeName(node));
    }

    public static final String getNodeName(Node node) {
        return node.getLocalName();
    }

    /**
     * Attributes and elements live in separate QName spaces in the schema, so the node type picks
     * the factory method.
     */
    public static final QName getNodeQName(Node node) {
        // attributes get an attribute QName, all other nodes an element QName
        if(node.getNodeType() == Node.ATTRIBUTE_NODE) 
            return MtXml.getAttributeQName(getNodeName(node), node.getNamespaceURI()) ;
        else
            return MtXml.getQName(getNodeName(node), node.getNamespaceURI());
    }

    /* Setting object wrapper */

    private void setAttributeObject(MtAttributeObjectCarrier objectCarrier,
            MtAttributeObject attributeObject, MtXmlSchemaElement parentMtXmlSchemaElement) {
        try {
            // A multi-valued parent occurrence uses the add method, any other element the setter,
            // both looked up by the parent schema element's name and the runtime classes of
            // carrier and attribute object.
            Method setMethod = (parentMtXmlSchemaElement instanceof MtXmlSchemaElementOccurrence &&
                    ((MtXmlSchemaElementOccurrence)parentMtXmlSchemaElement).isMultiValued())
            ? AttributeObjectAccessMethods.getAddMethod(
                    objectCarrier.getClass(), attributeObject.getClass(), parentMtXmlSchemaElement.getName())
                    : AttributeObjectAccessMethods.getSetterMethod(
                            objectCarrier.getClass(), attributeObject.getClass(), parentMtXmlSchemaElement.getName());
            setMethod.invoke(objectCarrier, attributeObject);
        } catch (Exception ex) {
            // Failures are printed and swallowed, so the parse continues without this attribute
            // object.
            ex.printStackTrace();
        }
    }

    /* Setting attributes */

    private void setPropertyAttribute(MtObject object, Attr child,
            MtXmlSchemaAttribute schemaAttribute, String prefix) {
        if (schemaAttribute != null) {
            schemaAttribute.getMtXmlJavaBinding().parseXmlNode(this, object, child);
        } else {
            setPrefixedParameter(prefix, object, child, null);
        }
    }

    /**
     * Without a schema element, the element's text content goes to the setter named after the
     * element, and its attributes then go to setters prefixed with the element's name.
     */
    private void setPropertyElement(MtObject object, Element child, MtXmlSchemaElement schemaElement) {
        if (schemaElement != null) {
            schemaElement.getMtXmlJavaBinding().parseXmlNode(this, object, child);
        } else {
            setPrefixedParameter(null, object, child, null);
            NamedNodeMap attributes = child.getAttributes();
            if (attributes != null) {
                setParametersByAttributes(object, schemaElement, attributes, getNodeName(child));
            }
        }
    }

    /**
     * Namespace declarations and xsi attributes are skipped; otherwise the node's text is applied
     * through the first setter whose argument type can interpret it, and a missing setter is only
     * logged.
     */
    private static void setPrefixedParameter(String prefix, MtObject object, Node child, String type) {
        if (isNamespaceProperty(child)) return;

        String property = getNodeName(child);

        Map<Class<?>,Method> setters = getSetterMapInTypePriorityOrder(object.getClass(), prefix, property, type);

        if (setters.isEmpty()) {
            handleMissingProperty(prefix, object, child, type);
        } else {
            setMtObjectProperty(object, setters, child.getTextContent());
        }
    }

    /**
     * @param clazz the class to get the methods from
     * @param nameParts the list of parts the property name should be build of
     * @return a map of the setter methods keyed by their argument type,
     * ordered by the priority of the type
     */
    public static Map<Class<?>,Method> getSetterMapInTypePriorityOrder(Class<?> clazz, String... nameParts) {
        // Setters are keyed by argument type in comparator order; types the comparator ranks equal
        // share one entry.
        return PropertyAccessMethods.getSetterMethods(clazz, new TreeMap<Class<?>,Method>(setterArgumentComparator), nameParts);
    }

    /** set the property to the first interpretable type in a list in the corresponding order
     *
     */
    public static void setMtObjectProperty(MtObject object, Map<Class<?>,Method> setters, String textContent) {
        // Tries setters in priority order: if a type's interpreter returns null for the text, or
        // the call throws, the next type is tried, and the first successful call stops the loop.
        // If none succeeds, nothing is set and no exception reaches the caller.
        for (Map.Entry<Class<?>,Method> setter : setters.entrySet()) {
            TextValueInterpretation.TextValueInterpreter<?> interpreter = TextValueInterpretation.getInterpreter(setter.getKey());
            Object value = interpreter.tryToInterprete(textContent);
            if (value == null) continue;
            try {
                setter.getValue().invoke(object, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                continue;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                continue;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                continue;
            }
            break;
        }
    }

    /**
     * Case-insensitive check on the qualified node name, so "xmlns", "xmlns:x" and "xsi:type"
     * match; only the literal prefix "xsi" is recognised.
     */
    private static boolean isNamespaceProperty(Node child) {
        String name = child.getNodeName().toLowerCase();
        return name.startsWith("xmlns") || name.startsWith("xsi:");
    }

    private static void handleMissingProperty(String prefix, MtObject object, Node child, String type) {
        String name = child.getNodeName().toLowerCase();
        if (!(name.startsWith("xmlns") || name.startsWith("xsi:")))
            if (!(object instanceof MtContainer && name.equals("parentid"))){
                log.warning("can't find a property '" + PropertyAccessMethods.getPropertyName(prefix, getNodeName(child), type) +
                        "' in " + object);
            }
    }

    /**
     * Tries to link immediately; if the parent is not registered yet, a retry is queued, and a
     * parent still missing after the walk is only logged at info level.
     */
    private void setParentByParentIdWhenPossible(final MtContainer container, final String parentId) {
        if (!setParentById(container, parentId)) {
            postponeJob(new Runnable() {
                @Override
                public void run() {
                    if (!setParentById(container, parentId)) {
                        log.info("Parent id=\"" + parentId + "\" of Container id=\"" + container.getId() + "\" not found.");
                    }
                }
            });
        }
    }

    private boolean postponeJob(Runnable job) {
        return postponedJobs.add(job);
    }

    /**
     * Returns false when no container is registered under the id, including a null id.
     */
    private boolean setParentById(MtContainer container, String parentId) {
        MtContainer parentContainer = containerIds.get(parentId);
        if (parentContainer != null) {
            parentContainer.addChild(container);
            return true;
        }
        return false;
    }

    /**
     * The list is not cleared here; createSceneGraph clears it before the next build.
     */
    private void runPostponedJobs() {
        for (Runnable job : postponedJobs) {
            job.run();
        }
    }

    /**
     * Protected so subclasses can supply another handler; this one logs warnings at warning level
     * and both errors at severe level.
     */
    protected ErrorHandler createErrorHandler() {
        return new ErrorHandler() {
            @Override
            public void warning(SAXParseException exception) throws SAXException {
                log.warning(calcSAXParserExceptionText(exception));
            }

            @Override
            public void fatalError(SAXParseException exception) throws SAXException {
                log.severe(calcSAXParserExceptionText(exception));
            }

            @Override
            public void error(SAXParseException exception) throws SAXException {
                log.severe(calcSAXParserExceptionText(exception));
            }
        };
    }

    public static String calcSAXParserExceptionText(SAXParseException exception) {
        String file = "";
        try {
            if(null != exception.getSystemId())
                file = new File(new URI(exception.getSystemId()).getPath()).getName();
        } catch (URISyntaxException e)
        {
            file = exception.getSystemId();
        }
        return file +
            ": " + exception.getLineNumber() +
            "," + exception.getColumnNumber() +
            " : " + exception.getMessage();
    }

    public String getProjectPseudoId() {
        return projectPseudoId;
    }

    /**
     * Must be set before the graph is built to affect where children with this parent id attach.
     */
    public void setProjectPseudoId(String projectPseudoId) {
        this.projectPseudoId = projectPseudoId != null ? projectPseudoId : "";
    }

    @Override
    public ClassLoader getPluginClassLoader() {
        return pluginClassLoader;
    }

    public void setFontProvider(MtFontProvider fontProvider) {
        this.fontProvider = fontProvider;
    }

    @Override
    public MtFontProvider getFontProvider() {
        return fontProvider;
    }
}
