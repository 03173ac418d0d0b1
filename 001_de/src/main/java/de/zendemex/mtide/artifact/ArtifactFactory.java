package de.zendemex.mtide.artifact;

import de.zendemex.mtide.artifact.binding.ArtifactContext;
import de.zendemex.mtide.artifact.binding.ContentProvider;
import de.zendemex.mtide.artifact.binding.MTArtifact;
import de.zendemex.mtide.artifact.binding.MediaLibrary;
import de.zendemex.mtide.artifact.binding.ObjectFactory;
import de.zendemex.mtide.artifact.binding.OptionsType;
import de.zendemex.mtide.artifact.binding.Resources;
import de.zendemex.mtide.artifact.binding.SDK;
import de.zendemex.mtide.artifact.binding.Scene;
import de.zendemex.mtide.template.resolver.SchemaURIResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This factory assembles artifacts from given input stream. It includes the
 * logic and algorithms for the construction process and throws an
 * ArtifactException if the result is corrupted.
 * 
 * 
 */
public class ArtifactFactory {

	/** Highest artifact file version that can be loaded */
	public static final long MAX_SUPPORTED_FILE_VERSION = 3l;

	/** The application logger. */
	private static Logger log = Logger.getLogger(ArtifactFactory.class.getName());

	/** Schema */
	private static Schema schema = null;

	/** The factory for datatypes . */
	private static DatatypeFactory dataTypeFactory = null;

	/** The context for the artifact binding. */
	private static JAXBContext jaxbContex = null;

	/**
	 * Static class initializer.
	 */
	static {
		// Runs once per class load. Schema, JAXB or datatype failures make the class unusable. URI
		// and I/O errors are only printed, and the fields not yet assigned stay null.
		loadTemplateSchema();
	}

	/**
	 * Load all schema information. This is needed to handle the source in an
	 * appropriate manner.
	 */
	private static void loadTemplateSchema() {
		try {
			// load schema from the class loader
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			URL artifactUrl = ArtifactFactory.class.getResource("artifact.xsd");
			Source schemaSource = new StreamSource(artifactUrl.openStream());

			// options.xsd is looked up next to artifact.xsd, and the resolver maps the options
			// namespace to it.
			factory.setResourceResolver(new SchemaURIResolver(artifactUrl.toURI(), "http://www.zendemex.de/options", artifactUrl.toString().replaceAll("artifact.xsd", "options.xsd")));

			schema = factory.newSchema(schemaSource);
			ClassLoader parentLoader = ArtifactFactory.class.getClassLoader();
			// build up the binding context.
			jaxbContex = JAXBContext.newInstance("de.zendemex.mtide.artifact.binding", parentLoader);
			dataTypeFactory = DatatypeFactory.newInstance();
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		} catch (DatatypeConfigurationException e) {
			throw new RuntimeException(e);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void checkArtifactVersion(InputStream in) throws ArtifactException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw (new ArtifactException());
		}
		try {
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();

			String versionString = root.getAttribute("artifactversion");

			long versionNum = 0l;

			// A missing attribute reads as the empty string and is treated as version 0, which is
			// always accepted.
			if (!versionString.equals("")) // if the attribute was specified
			{
				// Long.decode also accepts hex and octal. For example, "0x4" gives 4, which
				// exceeds the maximum of 3 and is rejected.
				versionNum = Long.decode(versionString);
			}

			if (versionNum > MAX_SUPPORTED_FILE_VERSION) {
				throw (new ArtifactException("unhandled file version"));
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw (new ArtifactException());
		} catch (SAXException e) {
			e.printStackTrace();
			throw (new ArtifactException());
		} catch (IOException e) {
			e.printStackTrace();
			throw (new ArtifactException());
		}
	}

	/**
	 * Opens one named entry from either an archive or a directory. After construction it is either
	 * ready to read or has released everything it opened.
	 */
	private static class ArtifactFile {

		InputStream artifactInput = null;

		final boolean isInMTA;

		boolean foundZipEntry = false;

		ZipFile zipFile = null;

		InputStream zipInput = null;

		public ArtifactFile(File base, String filename) {
			// read in legacy .zip or .mta files
			if (base.getName().endsWith(".mta") || base.getName().endsWith(".zip")) {
				isInMTA = true;
			} else {
				isInMTA = false;
			}

			if (isInMTA) {
				try {
					zipFile = new ZipFile(base);
					ZipEntry zipEntry = zipFile.getEntry(filename);
					if (null != zipEntry) {
						zipInput = zipFile.getInputStream(zipEntry);
						foundZipEntry = true;
					}
				} catch (FileNotFoundException e) {
					// ignore this, since the file will not be readable
				} catch (IOException e) {
					// ignore this, since the file will not be readable
				}
			} else {
				try {
					artifactInput = new FileInputStream(new File(base.getPath(), filename));
				} catch (FileNotFoundException e) {
					System.out.println("artifact not found!");
					// ignore - the stream will not be ready to read
				}
			}
			// Callers therefore only need to dispose a file that is ready.
			if (!isReadyToRead()) {
				// prematurely close to avoid leaked resources
				dispose();
			}
		}

		public InputStream getInputStream() {
			if (!isReadyToRead()) {
				return null;
			}
			if (isInMTA) {
				return this.zipInput;
			} else {
				return this.artifactInput;
			}
		}

		public void dispose() {
			try {
				if (isInMTA) {
					if (null != zipInput) {
						zipInput.close();
					}
					if (null != zipFile) {
						zipFile.close();
					}
				} else {
					if (null != artifactInput) {
						artifactInput.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public boolean isReadyToRead() {
			if (isInMTA) {
				return null != zipInput && foundZipEntry;
			} else {
				return null != artifactInput;
			}
		}

	}

	/**
	 * Load an artifact from a file and guesses the file type. Does not do
	 * modifications.
	 * 
	 * @param location
	 *            the base of the Artifact is given. Can be either an entry in
	 *            the libraries directory or the root folder for a .mta
	 * @return the Artifact object for this file.
	 * @throws ArtifactException
	 *             the exception.
	 */
	public static Artifact loadArtifact(File location) throws ArtifactException {
		// check compatible version

		ArtifactFile firstFile = new ArtifactFile(location, "artifact.xml");

		if (firstFile.isReadyToRead()) {
			try {
				checkArtifactVersion(firstFile.getInputStream());
			} finally {
				firstFile.dispose();
			}

			// The version check consumed the first stream, so the file is opened a second time for
			// the actual load.
			ArtifactFile secondFile = new ArtifactFile(location, "artifact.xml");

			if (secondFile.isReadyToRead()) {
				// now try to load the artifact
				try {
					MTArtifact mta = loadArtifactData(secondFile.getInputStream());

					Artifact artifact = new Artifact(mta, location.toURI());
					log.info("artifact " + mta.getName() + " sucessfully loaded");
					return artifact;
				} finally {
					secondFile.dispose();
				}
			} else {
				throw (new ArtifactException());
			}
		} else {
			throw (new ArtifactException());
		}
	}

	/**
	 * Creates an empty artifact data object. Is needed in the context of a new
	 * runtime, while the data is queried from the MTIDE.
	 * 
	 * @param name
	 *            the name of the Artifactdata object.
	 * @return an empty, default artifact data object.
	 */
	public static MTArtifact createDefaultArtifactData(String name) {
		MTArtifact artifact;

		ObjectFactory factory = new ObjectFactory();
		artifact = factory.createMTArtifact();

		GregorianCalendar gc = new GregorianCalendar();
		// Requires the static initializer to have created the datatype factory. The date is the
		// current time.
		XMLGregorianCalendar date = dataTypeFactory.newXMLGregorianCalendar(gc);

		Scene scene = factory.createScene();
		scene.setPath("scene.xml");

		ArtifactContext context = factory.createArtifactContext();
		MediaLibrary library = factory.createMediaLibrary();
		Resources resources = factory.createResources();
		ContentProvider defaultProvider = new ContentProvider();
		defaultProvider.setHref("unknown content source");
		SDK sdk = new SDK();
		sdk.setVersion("-1");
		sdk.setStartup("appRuntime/appRuntime.jar");

		context.setMediaLibrary(library);
		context.setResources(resources);

		artifact.setDate(date);
		artifact.setArtifactversion(new Integer(Artifact.ARTIFACT_VERSION));
		artifact.setVersion(new Integer(-1));
		// These placeholders are non-null, so they become part of Artifact.getGUID for default
		// artifacts.
		artifact.setOrigin("unknown origin");
		artifact.setProjectId("unknown project id");
		artifact.setName(name);
		artifact.setScene(scene);
		artifact.setContext(context);
		artifact.setContentProvider(defaultProvider);
		artifact.setSDK(sdk);

		return artifact;
	}

	/**
	 * Serializes the artifact data to the output stream.
	 * 
	 * @param mta
	 *            the main artifact data.
	 * @param out
	 *            the output stream.
	 */
	public static void storeArtifactData(MTArtifact mta, OutputStream out) throws ArtifactException {
		try {

			Marshaller m = jaxbContex.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// check the schema
			m.setSchema(schema);

			ObjectFactory factory = new ObjectFactory();
			JAXBElement<MTArtifact> root = factory.createMTArtifact(mta);

			m.marshal(root, out);
		} catch (Throwable t) {
			throw (new ArtifactException(t));

		}
	}

	/**
	 * Deserialize the artifact data from the optionally archived input stream.
	 * 
	 * @param in
	 *            the input stream.
	 * @return the main artifact data.
	 */
	@SuppressWarnings("unchecked")
	public static MTArtifact loadArtifactData(InputStream in) throws ArtifactException {
		try {

			Unmarshaller u = jaxbContex.createUnmarshaller();
			// do not check the schema
			u.setSchema(null);
			// do not resolve external entities
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			JAXBElement<MTArtifact> element = (JAXBElement<MTArtifact>) u.unmarshal(inputFactory.createXMLStreamReader(in));
			MTArtifact mta = element.getValue();

			// Older files without an SDK element get an SDK with an empty version.
			if (mta.getSDK() == null) {
				SDK sdk = new SDK();
				sdk.setVersion("");
				mta.setSDK(sdk);
			}

			// if the artifact xml-File is too old create missing elements
			amendMissingElements(mta);

			return mta;
		} catch (Throwable t) {
			throw (new ArtifactException(t));
		}
	}

	/**
	 * Adds elements that are missing in older artifact files.
	 * 
	 * @param artifact
	 *            the artifact data to complete.
	 */
	protected static void amendMissingElements(MTArtifact artifact) {

		// add 'missing' context/resources element
		if (artifact.getContext().getResources() == null) {
			Resources resources = new Resources();
			artifact.getContext().setResources(resources);
		}
	}

	/**
	 * Reads the document's first child back into an OptionsType, matching the element written by
	 * Artifact.getOptionsDocument. A JAXB failure ends in a null return.
	 */
	public static OptionsType unmarshalOptionsDocument(Document optionsDocument) {
		try {
			return jaxbContex.createUnmarshaller().unmarshal(optionsDocument.getFirstChild(), OptionsType.class).getValue();
		} catch (JAXBException e) {
			new RuntimeException(e);
		}

		return null;
	}
}
