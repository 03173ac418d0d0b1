package de.zendemex.mtsdk.mtxml.javabinding;

import de.zendemex.mtsdk.mtxml.MtXmlSchema;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;
import de.zendemex.mtsdk.util.QNamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface between the Marshaller's generic generator implementation and
 * {@link MtXmlJavaBinding}.
 * 
 * 
 */
public interface MtXmlGeneratorSession {

	/**
	 * @return the MtXmlSchema instance in the context of which the generation is
	 *         performed
	 */
	public abstract MtXmlSchema getSchema();

	/**
	 * @return the root MtSchemaElement of the schema used for generation
	 */
	public abstract MtXmlSchemaElement getRootSchemaElement();

	/**
	 * @param namespace
	 *            the namespace of an element
	 * @return the prefix that maps to the namespace in the XmlSchemas externals
	 *         or internalPrefix() if the namepspace is internal
	 */
	public abstract String getPrefixByNamespace(String namespace);

	/**
	 * @param qname
	 *            the qualified name to prexif
	 * @return qname.getPrefix()+":"+qname.getLocalPart() or
	 *         qname.getLocalName() if the name is in the internal namespace, or
	 *         no prefix is defined for the namespace.
	 */
	public abstract String getPrefixedName(QNamed qname);

	/**
	 * Creates the element for mtSchemaElement through xmlDocument, since DOM nodes belong to the
	 * document that creates them.
	 */
	public abstract Element createMtXmlElement(Document xmlDocument, MtXmlSchemaElement mtSchemaElement);

	/**
	 * Like createMtXmlElement, but the element also carries the given string as its value.
	 */
	public abstract Element createMtXmlElementWithValue(Document xmlDocument,
			MtXmlSchemaElement mtSchemaElement, String string);

	/**
	 * @return the class loader used for loading plugin classes 
	 */
	public abstract ClassLoader getPluginClassLoader();
}
