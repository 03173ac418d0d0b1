/*
 * Abstract view of the MTXML schema, giving global elements, types, namespaces, the root and
 * container elements and the XML factory, plus static helpers that wrap a body fragment into a
 * complete MTXML document. Instances are not built here: getInstance delegates to
 * Schema.getInstance. The text helpers assemble an XML declaration, an MTProject start tag
 * declaring the MTXML default namespace, the xsi namespace and schema location, then the body and
 * the closing tag.
 */
package de.zendemex.mtsdk.mtxml;

import de.zendemex.mtsdk.mtxml.schema.ElementType;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementInstance;
import de.zendemex.mtsdk.mtxml.schema.Schema;
import de.zendemex.mtsdk.util.QName;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class MtXmlSchema {
    /**
     * Platform line separator, used in the XML declaration, after the start tag and around the
     * closing tag.
     */
    public static String LINE_SPARATOR = System.getProperty("line.separator");

    public static final String ROOT_NODE_NAME = "MTProject";

    public static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + LINE_SPARATOR;
    
    private static final String DOCUMENT_HEAD_START =
            XML_HEAD + "<" + ROOT_NODE_NAME + " xmlns=\"" + MtXml.NAMESPACE_URI + "\"";

    private static final String DOCUMENT_HEAD_XSI_NAMESPACE =
            " " + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""; 
            
    /**
     * Closes the start tag, so optional width and height attributes must be appended before it.
     */
    private static final String DOCUMENT_HEAD_TAIL =
            " " + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + " " +
            "xsi:schemaLocation=\"" + MtXml.SCHEMA_LOCATION +
            "\"" + ">" + LINE_SPARATOR;

    public static final String DOCUMENT_HEAD = DOCUMENT_HEAD_START + DOCUMENT_HEAD_TAIL;

    public static final String DOCUMENT_FOOT = LINE_SPARATOR
            + "</" + ROOT_NODE_NAME + ">" + LINE_SPARATOR;

    public abstract MtXmlSchemaElementInstance getGlobalElement(String name);
    public abstract MtXmlSchemaElementInstance getGlobalElement(QName name);

    public abstract Collection<? extends MtXmlSchemaElementInstance> getGlobalElements();

    public abstract ElementType getElementType(QName typeQName);

    public abstract ClassLoader getPluginClassLoader();

    public abstract Set<String> getNamespaces();

    //TODO shouldn't rootElement be the element implemented by the Java class MTProject?
    public abstract MtXmlSchemaElement getContainerElement();
    public abstract MtXmlSchemaElementInstance getRootElement();

    public abstract void addNamespace(String namespaceUri);
    public abstract void addNamespaces(Collection<String> namespaceUri);

    public abstract MtXmlFactory getMtXmlFactory();

    /**
     * @param schemaClassLoader the class loader used to find additional MtObjects (plugins)
     * @return An instance of the MtXmlSchema
     */
    public static synchronized MtXmlSchema getInstance(ClassLoader schemaClassLoader) {
        return getInstance(schemaClassLoader, (HashSet<String>)null);
    }

    /**
     * @param pluginClassLoader the class loader used to find additional MtObjects (plugins)
     * @param namespaces a set of additional global namespaces to be imported in advance
     * @return An instance of the MtXmlSchema
     */
    public static synchronized MtXmlSchema getInstance(ClassLoader pluginClassLoader, Set<String> namespaces) {
        return Schema.getInstance(pluginClassLoader, namespaces);
    }

    protected MtXmlSchema() {}
    
    /**
     * Without sizes the precomputed head is returned; otherwise height then width are inserted
     * before the tail, e.g. width 800.0 and height 600.0 give ' height="600.0" width="800.0"'
     * after the default namespace.
     */
    public static final String getDocumentHead(Double width,  Double height) {
        if (width ==  null && height == null)
            return DOCUMENT_HEAD;
        StringBuilder b = new StringBuilder(DOCUMENT_HEAD_START);
        if (height != null)
            b.append(" ").append("height=\"").append(height).append('"');
        if (width != null)
            b.append(" ").append("width=\"").append(width).append('"');
        b.append(DOCUMENT_HEAD_TAIL);
        return b.toString();
    }

    public static String getMtXmlFromBody(final String body) {
        return getMtXmlFromBody((Double)null, (Double)null, body);
    }

    /**
     * Both sizes are unboxed, so neither may be null.
     */
    public static String getMtXmlFromBody(final Integer width, final Integer height, final String body) {
        return getMtXmlFromBody(width.doubleValue(), height.doubleValue(), body);
    }

    /**
     * The body is inserted verbatim between head and foot, without escaping or validation.
     */
    public static String getMtXmlFromBody(final Double width, final Double height, final String body) {
        return getDocumentHead(width, height) + body + DOCUMENT_FOOT;
    }
}
