package de.zendemex.mtsdk.mtxml;

import com.sun.xml.xsom.parser.JAXPParser;
import com.sun.xml.xsom.parser.XMLParser;
import com.sun.xml.xsom.parser.XSOMParser;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Creates the XML parsers of one schema (one plugin class loader). The XSD parser reports every
 * parsed schema to the content handler, which collects the namespaces that the schemas import, so
 * that the schema can load those too.
 */
public class MtXmlFactory {

	private final ClassLoader pluginClassLoader;

	private final MtXmlContentHandler contentHandler = new MtXmlContentHandler();

	public MtXmlFactory(ClassLoader pluginClassLoader) {
		this.pluginClassLoader = pluginClassLoader;
	}

	public XSOMParser newXSOMParser() {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setNamespaceAware(true);
		final XMLParser xmlParser = new JAXPParser(saxParserFactory);
		XSOMParser parser = new XSOMParser(new XMLParser() {
			@Override
			public void parse(InputSource source, ContentHandler handler, ErrorHandler errorHandler, EntityResolver entityResolver)
					throws SAXException, IOException {
				// Each parse gets its own filter, because imports may start nested parses.
				XMLFilterImpl tee = new XMLFilterImpl() {
					@Override
					public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
						contentHandler.startElement(uri, localName, qName, atts);
						super.startElement(uri, localName, qName, atts);
					}
				};
				tee.setContentHandler(handler);
				xmlParser.parse(source, tee, errorHandler, entityResolver);
			}
		});
		return parser;
	}

	public MtXmlContentHandler getContentHandler() {
		return contentHandler;
	}

	/**
	 * Namespace aware, as the MTXML parser reads local names.
	 */
	public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		return documentBuilderFactory.newDocumentBuilder();
	}

	/**
	 * Collects the namespaces of the xs:import elements of all parsed schemas.
	 */
	public static class MtXmlContentHandler extends DefaultHandler {

		private final Set<String> namespaces = new LinkedHashSet<String>();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(uri) && "import".equals(localName)) {
				String namespace = attributes.getValue("namespace");
				if (namespace != null) {
					synchronized (namespaces) {
						namespaces.add(namespace);
					}
				}
			}
		}

		/**
		 * A copy, as more schemas may be parsed while it is iterated.
		 */
		public Set<String> getNamespaces() {
			synchronized (namespaces) {
				return new LinkedHashSet<String>(namespaces);
			}
		}
	}
}
