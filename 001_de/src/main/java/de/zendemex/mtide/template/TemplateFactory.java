package de.zendemex.mtide.template;

import de.zendemex.mtide.template.binding.MTTemplate;
import de.zendemex.mtide.template.binding.ObjectFactory;
import de.zendemex.mtide.template.util.URIUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

/**
 * A utility class that loads/stores template manifests. JAXB is used to convert an XML description of a template into a data representation (MTTemplate) and vice versa. 
 * 
 */
public class TemplateFactory {
	
	/**
	 * Shared by all static methods; messages go through java.util.logging under this class's name.
	 */
	private static Logger log = Logger.getLogger(TemplateFactory.class.getName());

	/**
	 * Default relative location of the manifest in a template bundle:
	 */
	private static URI manifestLocalURI = null;
	private static URI hereURI = null; 
	
	/**
	 * Global schema. To be initialized upon start-up from 'mttemplate.xsd'
	 */
	private static Schema schema = null;
	private static JAXBContext jaxbContex = null;
	
	static {	
		try {
			// Literal, well-formed URIs, so this block is not expected to throw. If it did, both
			// URIs would stay null.
			manifestLocalURI = new URI("template.xml");
			// Used only to derive the template root from the given location. That root is passed
			// on to Template.
			hereURI = new URI("./");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		try {
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Source schemaSource = new StreamSource(TemplateFactory.class.getResourceAsStream("mttemplate.xsd"));
			schema = factory.newSchema(schemaSource);
			// The class's own loader is passed so that JAXB finds the binding package's
			// ObjectFactory through the loader that loaded this class.
			ClassLoader parentLoader = TemplateFactory.class.getClassLoader();
			jaxbContex = JAXBContext.newInstance("de.zendemex.mtide.template.binding", parentLoader);
		} catch (Exception e) {
			log.severe(e.getMessage());
		}
	}

	
	/**
	 * Returns null if the schema could not be built during class initialization.
	 */
	public static Schema getTemplateSchema() {
		return schema;
	}

	
	/**
	 * Load a template manifest from any URI. The manifest 'template.xml' is resolved against
	 * the given location, and the template root is the location resolved against './'.
	 * The resource must comply with the Template Schema.
	 * 
	 * @param location location of the template bundle
	 * @return loaded template
	 * 
	 * @throws JAXBException
	 * @throws IOException
	 */
	public static Template loadTemplate(URI location) throws JAXBException, IOException, URISyntaxException {
		log.info("loading template from " + location);

		URI manifestURI = URIUtility.resolve(location, manifestLocalURI);
		URI rootURI = URIUtility.resolve(location, hereURI);


		URL manifestURL = manifestURI.toURL();
		URLConnection  manifestConnection = manifestURL.openConnection();
		// The manifest is fetched fresh on each load instead of through a cached connection, so
		// edits to template.xml are seen on the next load.
		manifestConnection.setUseCaches(false);
		
		log.info("reading template manifest from " + manifestURI);

		InputStream in = manifestConnection.getInputStream(); 
		 
		MTTemplate mtt;
		try {
			// Schema validation happens inside loadTemplateData, so a non-conforming manifest ends
			// here with JAXBException.
			mtt = loadTemplateData(in);
		} finally {
			in.close();
		}
		Template t = new Template(mtt, rootURI);
		log.info("template " + t.getDescription().getName() + " sucessfully loaded");
		
		
		return t;
	}	

	/**
	 * Same as loadTemplate, but uses a local file 
	 * @param file is the template location
	 * @return loaded template
	 * @throws JAXBException
	 * @throws IOException
	 */
	public static Template loadTemplate(File file) throws JAXBException, IOException, URISyntaxException {
		// File.toURI ends with '/' when the file is an existing directory, so a bundle directory
		// becomes the base location.
		URI location = file.toURI();
		
		return loadTemplate(location);
	}

	
	/**
	 * Write template description to an output stream. The resource must comply with the Template Schema 
	 * @param data source description
	 * @param out output device
	 * @throws JAXBException
	 */
	public static void storeTemplateData(MTTemplate data, OutputStream out) throws JAXBException {
		Marshaller m = jaxbContex.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		// The schema is set, so the data is validated while writing. Data that violates the schema
		// throws JAXBException.
		m.setSchema(schema);
		ObjectFactory factory = new ObjectFactory();
		
		// The data is written through the ObjectFactory wrapper, which supplies the root element.
		JAXBElement<MTTemplate> root = factory.createMTTemplate(data);
		m.marshal(root, out);
	}

	/**
	 * Write template description to an XML string.
	 * @param template to be stored
	 * @throws JAXBException
	 */	
	public static String createTemplateXML(Template template) throws JAXBException {
		MTTemplate data = template.getTemplateData();
		// Same marshaller setup as storeTemplateData. Keep both in step, or the string and the
		// stream output will differ.
		Marshaller m = jaxbContex.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		m.setSchema(schema);
		ObjectFactory factory = new ObjectFactory();
		
		JAXBElement<MTTemplate> root = factory.createMTTemplate(data);
		StringWriter sw = new StringWriter();
		m.marshal(root, sw);

		return sw.getBuffer().toString();
	}


	/**
	 * Load an template manifest from an input stream. The resource must comply with the Template Schema
	 * @param in input stream
	 * @return parsed data
	 * @throws JAXBException
	 */
	public static MTTemplate loadTemplateData(InputStream in) throws JAXBException {
		Unmarshaller u = jaxbContex.createUnmarshaller();
		u.setSchema(schema);
		// parse without DTDs and external entities
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLStreamReader reader;
		try {
			// The unmarshaller reads from this reader, so the DTD and entity settings above govern
			// parsing.
			reader = xif.createXMLStreamReader(in);
		} catch (XMLStreamException e) {
			// Wrapped so that JAXBException stays the only checked exception of this method.
			throw new JAXBException(e);
		}
		// Unchecked cast. A root of another bound type would fail with ClassCastException at
		// getValue, not here.
		JAXBElement<MTTemplate> element = (JAXBElement<MTTemplate>) u.unmarshal(reader);
		
		
		return element.getValue();
	}
}
