/*
 * Wraps a template's parsed description and its root URI, and turns input data into a compiled
 * MtProject. compileToDocument merges an options document into the data, fits the data to the
 * input schema through the data adapters, and runs the target's XSLT stylesheet with parameters
 * from the compilation hints and the bindings. compile then copies plugin jars and fonts to
 * temporary files, builds a plugin class loader and parses the resulting document. Relative
 * locations resolve against the template root, which is derived from root. The input schema is
 * built lazily and cached, and the options field set during compileToDocument is handed to
 * CompiledTemplate afterwards.
 */
package de.zendemex.mtide.template;

import de.zendemex.mtide.MTIDEEnvironment;
import de.zendemex.mtide.MTIDEException;
import de.zendemex.mtide.artifact.Artifact;
import de.zendemex.mtide.context.data.ContentSource;
import de.zendemex.mtide.context.data.authentication.SimpleDownloadService;
import de.zendemex.mtide.context.data.content.URISource;
import de.zendemex.mtide.template.binding.Architecture;
import de.zendemex.mtide.template.binding.Binding;
import de.zendemex.mtide.template.binding.BindingType;
import de.zendemex.mtide.template.binding.DataAdapter;
import de.zendemex.mtide.template.binding.Description;
import de.zendemex.mtide.template.binding.ExecutableTarget;
import de.zendemex.mtide.template.binding.ExportAdapter;
import de.zendemex.mtide.template.binding.ExportTarget;
import de.zendemex.mtide.template.binding.FileLocation;
import de.zendemex.mtide.template.binding.Font;
import de.zendemex.mtide.template.binding.JavaExtension;
import de.zendemex.mtide.template.binding.MTTarget;
import de.zendemex.mtide.template.binding.MTTemplate;
import de.zendemex.mtide.template.binding.Parameter;
import de.zendemex.mtide.template.binding.ParameterValue;
import de.zendemex.mtide.template.binding.Plugin;
import de.zendemex.mtide.template.binding.PluginLibrary;
import de.zendemex.mtide.template.binding.Stylesheet;
import de.zendemex.mtide.template.binding.Target;
import de.zendemex.mtide.template.binding.TestData;
import de.zendemex.mtide.template.binding.TranslationList;
import de.zendemex.mtide.template.binding.WebTarget;
import de.zendemex.mtide.template.font.TemplateFontProvider;
import de.zendemex.mtide.template.resolver.AdapterURIResolver;
import de.zendemex.mtide.template.resolver.SchemaURIResolver;
import de.zendemex.mtide.template.resolver.TemplateURIResolver;
import de.zendemex.mtide.template.util.ErrorCounterHandler;
import de.zendemex.mtide.template.util.ErrorCounterListener;
import de.zendemex.mtide.template.util.TemplateUtility;
import de.zendemex.mtide.template.util.URIUtility;
import de.zendemex.mtsdk.core.scenegraph.model.MtFontProvider;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Holds general template data.
 */
public class Template {
	private final Logger					log		= Logger.getLogger("de.zendemex.mtide.template.Template");
	private MTTemplate						binding	= null;
	/**
	 * Base URI for the template and appTemplates roots; it is also the fallback returned when a
	 * configured root directory cannot be parsed as a URI.
	 */
	private URI root = null;
	
	/**
	 * Cached after the first successful getInputSchema call; it stays null after a failure, so the
	 * next call retries.
	 */
	private Schema inputSchema = null;
	
	/**
	 * Shared by the input schema and the options schema. The resource resolver set in
	 * getInputSchema stays on the factory, so options.xsd is later built with that same resolver.
	 */
	SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
	
	/**
	 * Assigned only when the template declares an options adapter; otherwise it keeps its earlier
	 * value, which is null at first, and compile passes it on unchanged.
	 */
	private Document options;
	
	protected Template(MTTemplate binding, URI root) {
		this.binding = binding;
		this.root = root;
	}
	
	public Description getDescription() {
		return binding.getDescription();
	}
	
	/**
	 * Reads the schema file named by the binding, resolves it against the template root and
	 * compiles it; every failure is wrapped in a TemplateException.
	 */
	public Schema getInputSchema() throws TemplateException {
		if (inputSchema == null) {
			try {
				FileLocation loc = binding.getInputSchema();
				URI locURI = resolveLocation(loc.getFile());
				URL locURL = locURI.toURL();
				InputStream in = locURL.openStream();
				try {
	
				// Set before newSchema so that includes and imports inside the schema resolve
				// relative to locURI rather than the working directory.
				factory.setResourceResolver(new SchemaURIResolver(locURI));
	
				Source schemaSource = new StreamSource(in);
				inputSchema = factory.newSchema(schemaSource);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				throw new TemplateException(e);
			}
		}
		return inputSchema;
	}
	
	public List<DataAdapter> getDataAdapters() {
		return binding.getDataAdapters();
	}
	
	/**
	 * Builds a new list in the order MT, JS, web, executable, export, so adding to or removing
	 * from it leaves the binding's own lists untouched.
	 */
	public List<Target> getAllTargets() {
		List<Target> targets = new LinkedList<Target>();
		
		targets.addAll(binding.getMtTargets());
		targets.addAll(binding.getJSTarget());
		targets.addAll(binding.getWebTargets());
		targets.addAll(binding.getExecTargets());
		targets.addAll(binding.getExportTarget());
		
		return targets;
	}
	
	public List<MTTarget> getMTTargets() {
		return binding.getMtTargets();
	}
	
	public List<WebTarget> getWebTargets() {
		return binding.getWebTargets();
	}
	
	public List<ExecutableTarget> getExecTargets() {
		return binding.getExecTargets();
	}
	
	public List<ExportTarget> getExportTargets() {
		return binding.getExportTarget();
	}
	
	public double getVersion() {
		return binding.getVersion();
	}
	
	public String getUUID() {
		return binding.getUuid();
	}
	
	public MTTemplate getTemplateData() {
		return binding;
	}
	
	public void setTemplateData(MTTemplate data) {
		this.binding = data;
	}

	public List<Parameter> getParameters() {
		return binding.getParameters();
	}
	
	public TranslationList getTranslationList() {
		return binding.getTranslationList();
	}
	
	/**
	 * Recomputed on each call. It uses "appTemplates/" when the binding names no template root and
	 * resolves it against root with URIUtility; an unparsable directory string logs a warning and
	 * yields root itself.
	 */
	public URI getTemplateRoot() {
		String tplRoot = "appTemplates/";
		if (this.binding.getTemplateRoot() != null) {
			tplRoot = this.binding.getTemplateRoot().getDir();
		}
		try {
			URI locURI = new URI(tplRoot);
			return URIUtility.resolve(root, locURI);
		} catch (URISyntaxException e) {
			log.warning("could not resolve template root " + tplRoot + " against " + root);
			return root;
		}
	}
	
	/**
	 * Same scheme as getTemplateRoot, with "webTemplates/" as the default directory.
	 */
	public URI getWebTemplateRoot() {
		String webTplRoot = "webTemplates/";
		if (this.binding.getWebTemplateRoot() != null) {
			webTplRoot = this.binding.getWebTemplateRoot().getDir();
		}
		try {
			URI locURI = new URI(webTplRoot);
			return URIUtility.resolve(root, locURI);
		} catch (URISyntaxException e) {
			log.warning("could not resolve web template root " + webTplRoot + " against " + root);
			return root;
		}
	}
	
	/**
	 * With a configured web root, the storage dir resolves by standard URI rules against it; for
	 * example, a web root of file:/t/webTemplates/ and "store/" give file:/t/webTemplates/store/.
	 * Without one, root plus "webTemplates/" is returned and no storage dir is applied.
	 */
	public URI getWebTemplateStore() {
		if (this.binding.getWebTemplateRoot() != null) {
			String store = this.binding.getWebTemplateRoot().getStorageDir();
			return getWebTemplateRoot().resolve(store);
		}
		else {
			return root.resolve(URI.create("webTemplates/"));
		}
	}
	
	/**
	 * The order matters: the XML document is produced first, then plugin jars and fonts are
	 * staged, and only then is the document parsed into a project. Any Throwable, Errors included,
	 * is rethrown as a TemplateException.
	 */
	public CompiledTemplate compile(ContentSource dataSource, MTTarget target, CompilationHints hints, Artifact artifact) throws TemplateException {
		try {
			Document doc = compileToDocument(dataSource, target, hints, artifact);
			Map<String, URL> plugins = loadPluginsJars(target);
			Collection<URL> pluginURLValues = plugins.values();
			URL pluginURLs[] = pluginURLValues.toArray(new URL[pluginURLValues.size()]);
			ClassLoader rootLoader = MtXml.DEFAULT_PLUGIN_LOADER;
			// Plugin jars are searched in the map's insertion order, with
			// MtXml.DEFAULT_PLUGIN_LOADER as the parent that is asked first.
			URLClassLoader pluginLoader = new URLClassLoader(pluginURLs, rootLoader);
			
			Map<Font, File> fontFileMap = loadFonts(target);
			MtFontProvider fontProvider = new TemplateFontProvider(fontFileMap);
			
			MtXmlParser parser = new MtXmlParser(pluginLoader, doc);
			parser.setFontProvider(fontProvider);
			MtProject project = parser.getProject();
			// The project's relative references then resolve against the same template root used
			// for stylesheets and resources.
			project.setBaseURI(getTemplateRoot());
			
			CompiledTemplate compiled = new CompiledTemplate(dataSource, doc, this, target, project, plugins, fontFileMap, options);
			compiled.updateParameterBindings();
			return compiled;
		} catch (Throwable t) {
			throw new TemplateException(t);
		}
	}
	
	/**
	 * Downloads the test data file through a URISource and compiles it without an artifact. Each
	 * test value is then copied into every parameter with the same name, and the bindings are
	 * updated again. Transformation bindings were already applied inside compile, so the
	 * stylesheet still saw the earlier values; only the second updateParameterBindings sees the
	 * new ones.
	 */
	public CompiledTemplate compileTestData(TestData data, MTTarget target, CompilationHints hints) throws TemplateException {
		try {
			URI dataURI = resolveLocation(data.getFile());
			ContentSource ds = new URISource(dataURI, new SimpleDownloadService());
			CompiledTemplate compiled = compile(ds, target, hints, null);
			for (ParameterValue v : data.getParameterValue()) {
				for (Parameter p : getParameters()) {
					if (p.getName().equals(v.getName())) {
						p.setValue(v.getValue());
					}
				}
			}
			compiled.updateParameterBindings();
			return compiled;
		} catch (Throwable t) {
			throw new TemplateException(t);
		}
	}
	
	/**
	 * Fonts that cannot be copied are logged and left out of the map. The temp-file prefix is the
	 * family name, and File.createTempFile rejects prefixes shorter than three characters, so such
	 * a font is skipped as well.
	 */
	private Map<Font, File> loadFonts(MTTarget t) {
		Map<Font, File> fileMap = new HashMap<Font, File>();
		
		List<Font> fontList = t.getFonts();
		for (Font f : fontList) {
			// The suffix is chosen case-insensitively: "Fonts/Bold.TTF" yields ".ttf", and any
			// other extension gives no suffix.
			String suffix = "";
			if (f.getFile().toLowerCase().endsWith(".otf"))
				suffix = ".otf";
			
			if (f.getFile().toLowerCase().endsWith(".ttf"))
				suffix = ".ttf";
			
			try {
				File fontFile = writeTemplateResource(f.getFile(), f.getFamily(), suffix);
				fontFile.deleteOnExit();
				fileMap.put(f, fontFile);				
			} catch (Exception e) {
				log.warning("could not write template font " + f.getFamily() + ": " + e.getMessage());
			}
		}
		
		return fileMap;
	}
	
	/**
	 * Copies the jars of all Java plugins of the target and their libraries to temporary files.
	 */
	private Map<String, URL> loadPluginsJars(MTTarget t) {
		log.info("loading java plugins");
		Map<String, URL> plugins = new LinkedHashMap<String, URL>();
		
		// Only Java-architecture plugins are staged, with the plugin jar first and its libraries
		// after it. The LinkedHashMap keeps that order, so it becomes the class loader's search
		// order in compile. A repeated jar name replaces the stored URL but keeps its first
		// position.
		for (Plugin p : t.getPlugins()) {
			if (Architecture.Java != p.getArchitecture())
				continue;
			
			List<String> pluginJars = new LinkedList<String>();
			pluginJars.add(p.getFile());
			for (PluginLibrary l : p.getLibrary()) {
				pluginJars.add(l.getFile());
			}
			
			for (String jarName : pluginJars) {
				
				URL jarURL = null;
				try {
					File jarResource = writeTemplateResource(jarName, "javaPlugin", ".jar");
					jarResource.deleteOnExit();
					jarURL = jarResource.toURI().toURL();				
				} catch (Exception e) {
					log.warning("cannot load java plugin jar " + jarName + ": " + e);
					// Only the failing jar is skipped; the plugin's other jars are still added.
					continue;
				}
				plugins.put(jarName, jarURL);
			} 
			log.info("plugin jars " + pluginJars + " loaded");
		}
		
		return plugins;
	}
	
	/**
	 * Creates a class loader for the Java extension jars of the stylesheet, or returns the
	 * current context class loader if there are none.
	 */
	private ClassLoader loadXSLExtensions(Stylesheet s) {
		log.info("loading java extensions");
		// Jars that fail to copy are logged and skipped. If none remain, the thread's current
		// context loader is returned unchanged.
		List<URL> urls = new LinkedList<URL>();
		for (JavaExtension je : s.getJavaExtensions()) {
			URL jarURL = null;
			try {
				File jarResource = writeTemplateResource(je.getJar(), "javaExtension", ".jar");
				jarResource.deleteOnExit();
				jarURL = jarResource.toURI().toURL();				
			} catch (Exception e) {
				log.warning("cannot load java extension jar " + je.getJar() + ": " + e);
				continue;
			}
			urls.add(jarURL);
			log.info("extension jar " + je.getJar() + " loaded");
		}
		
		if (urls.size() == 0) {
			return Thread.currentThread().getContextClassLoader();
		}
		else {
			URL urlsArray[] = urls.toArray(new URL[urls.size()]);
			// No parent is passed, so the new loader delegates to the system class loader.
			return new URLClassLoader(urlsArray);
		}
	}
	
	/**
	 * The steps run in this order: pick the stylesheet, merge the options, apply the data
	 * adapters, install the extension class loader as the context loader, then create and run the
	 * transformer. The original context loader and the stylesheet stream are restored or closed in
	 * finally, even when a step fails.
	 */
	public Document compileToDocument(ContentSource dataSource, MTTarget target, CompilationHints hints, Artifact artifact) throws TemplateException {
		log.info("compiling document with hits: " + hints);
		Stylesheet stylesheet = target.getStylesheet();
		Thread currentThread = Thread.currentThread();
		ClassLoader contextLoader = currentThread.getContextClassLoader();
		InputStream stylesheetIn = null;
		
		try {
			URI stylesheetURI = null;
			// DesignDetail mode uses the stylesheet's detail entry; every other mode uses the main
			// one. Either is resolved against the template root.
			if (hints.compilationMode == CompilationMode.DesignDetail)
				stylesheetURI = new URI(stylesheet.getDetail());
			else
				stylesheetURI = new URI(stylesheet.getMain());
			
			stylesheetURI = URIUtility.resolve(getTemplateRoot(), stylesheetURI);
	
			stylesheetIn  = stylesheetURI.toURL().openStream();
	
			Source stylesheetSource = new StreamSource(stylesheetIn);
	
			// With no artifact, no options document is merged, but the options adapter still runs
			// if the template declares one.
			Document dataSourceDocument = applyOptionsAdapter(dataSource, null == artifact ? null : artifact.getOptionsDocument());
			
			Document sourceDoc = applyDataAdapters(dataSourceDocument);
			DOMSource source = new DOMSource(sourceDoc);
			
			TemplateURIResolver resolver = new TemplateURIResolver(stylesheetURI);
	
			// Apply stylesheet
			
			ClassLoader extensionLoader = loadXSLExtensions(stylesheet);
			// The XSLT processor looks up extension classes through the context class loader, so
			// the loader is swapped before the factory and transformer are created.
			currentThread.setContextClassLoader(extensionLoader);
			
			TransformerFactory tFactory = createTransformFactory();
			log.info("using transformer factory implementation " + tFactory);
			tFactory.setURIResolver(resolver);
			Transformer transformer = tFactory.newTransformer(stylesheetSource);
			if (transformer == null)
				throw new TemplateException("could not load stylesheet " + stylesheetURI);
	
			// Set parameters
			
			transformer.setParameter("templateRoot", getTemplateRoot());
			transformer.setParameter("compileMode", hints.compilationMode.getName());
			transformer.setParameter("detailId", hints.detailId);
			transformer.setParameter("detailType", hints.detailType);
			transformer.setParameter("detailLang", MTIDEEnvironment.getLanguageCode());
			// These hints are passed only when present; otherwise the stylesheet falls back to its
			// own default for the parameter.
			if (null != hints.projectId)
				transformer.setParameter("projectId", hints.projectId);
			if (null != hints.projectName)
				transformer.setParameter("projectName", hints.projectName);
			if (null != hints.apiSecret)
				transformer.setParameter("apiSecret", hints.apiSecret);
			
			// Applied after the fixed parameters, so a binding whose property has the same name
			// replaces that value, because the last setParameter call wins.
			applyTemplateParameters(target, transformer);
			
			// Apply the stylesheet to the source document
			DOMResult result = new DOMResult();
			// The listener counts errors instead of stopping the transform; if any occurred, the
			// first collected exception becomes the cause of the thrown exception.
			ErrorCounterListener errorListener = new ErrorCounterListener(log);
			transformer.setErrorListener(errorListener);
			transformer.transform(source, result);
	
			if (errorListener.getNumErrors() != 0) {
				Exception e = errorListener.getErrorExceptions().get(0);
				throw new TemplateException("Got " + errorListener.getNumErrors() + " errors during transformation", e);
			}
				
			// The DOMResult was created without a node, so the transformer supplies a new Document
			// as the result.
			return (Document)result.getNode();
		} catch (Exception e) {
			throw new TemplateException(e);
		} finally {
			currentThread.setContextClassLoader(contextLoader);
			if (stylesheetIn != null) {
				try {
					stylesheetIn.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Only Transformation bindings are used. For an array parameter the value is split on commas
	 * and the binding's index picks one trimmed element; for example, "a, b ,c" with index 1 gives
	 * "b". An index outside the array logs a warning and skips that binding.
	 */
	private void applyTemplateParameters(MTTarget target, Transformer t) {
		for (Binding b : target.getBindings()) {
			if (b.getType() == BindingType.Transformation) {
				Parameter p = TemplateUtility.getParameter(b.getParameter(), this);
				String val = p.getValue().trim();
				if (p.isArray()) {
					String arrVal[] = p.getValue().split(",");
					if (b.getIndex() >= arrVal.length || b.getIndex() < 0) {
						log.warning("index of template parameter binding out of range " + b.getIndex());
						continue;
					}
					val = arrVal[b.getIndex()].trim();
				}
				t.setParameter(b.getProperty(), val);
			}
		}
	}

	/**
	 * Adapters are tried in declaration order, and the first one that leaves zero errors wins. If
	 * the data is already valid against the input schema, the first adapter returns it unchanged
	 * without transforming. When there are no adapters, or none succeeds, a TemplateException is
	 * thrown.
	 */
	private Document applyDataAdapters(Document dataSourceDocument)
			throws TemplateException
	{
		Document doc = null;
		ErrorCounterHandler handler = new ErrorCounterHandler();

		try {
			// try to apply any adapter to the document
			for (DataAdapter adapter : getDataAdapters()) {
				doc = applyDataAdapter(dataSourceDocument, handler, getInputSchema(), adapter, true);
				if (handler.getNumErrors() == 0) {
					log.info("applied adapter " + adapter.getName() + " during data source transform");
					return doc;
				}
				log.warning(handler.getErrorString());
			}
		}
		catch (Throwable t) {
			throw new TemplateException(t);
		}

		log.warning("could not find a matching adapter for input data.");
		throw new TemplateException("could not find a matching adapter for input data");
	}


    /**
     * Validation problems are recorded in errorHandler, which is reset before each validation,
     * rather than thrown. The caller decides by the error count, and the transformed document is
     * returned even when it is invalid.
     */
    private Document applyDataAdapter(
			Document document,
			ErrorCounterHandler errorHandler,
			Schema schema,
			DataAdapter adapter,
			boolean validateBefore)
			throws MTIDEException, TransformerFactoryConfigurationError,
			TransformerConfigurationException, URISyntaxException,
			IOException, MalformedURLException, TransformerException,
			SAXException
	{
		DOMSource docSource = new DOMSource(document);
		Validator validator = schema.newValidator();
		validator.setErrorHandler(errorHandler);

		if (validateBefore) {
			// try to validate the document before applying transforms
			errorHandler.reset();
			validator.validate(docSource);
			if (errorHandler.getNumErrors() == 0)
				return document;
		}

		// execute transforms
		TransformerFactory tFactory = createTransformFactory();
		// The adapter path resolves against the template root, and its base is everything up to
		// the last slash. For example, file:/t/appTemplates/ad/a.xsl gives
		// file:/t/appTemplates/ad/, which lets AdapterURIResolver resolve relative imports.
		URI adapterURI = new URI(adapter.getFile());
		adapterURI = resolveLocation(adapterURI);

		String adapterBaseString = adapterURI.toString();
		URI adapterBase = new URI(adapterBaseString.substring(0, adapterBaseString.lastIndexOf('/')+1));
		InputStream adapterIn = adapterURI.toURL().openStream();
		Document doc;
		try {
			StreamSource adapterSource = new StreamSource(adapterIn);
			String path = adapterURI.getPath();
			tFactory.setURIResolver(new AdapterURIResolver(adapterBase));
			Transformer transformer = tFactory.newTransformer(adapterSource);
			DOMResult domResult = new DOMResult();
			transformer.transform(docSource, domResult);
			doc = (Document) domResult.getNode();
		} finally {
			adapterIn.close();
		}

		// test if document is valid after transforming
		DOMSource newSource = new DOMSource(doc);
		errorHandler.reset();
		validator.validate(newSource);
		return doc;
	}

    /**
     * Changes the data source document in place and returns it. The artifact's options root is
     * appended under the data root with its namespace stripped, so the adapter can read it, and
     * the adapter's output is checked against the bundled options.xsd. The temporary node is then
     * removed, and the first child of the adapter's result is appended in its place.
     */
    private Document applyOptionsAdapter(ContentSource dataSource, Document optionsIn) throws MTIDEException, SAXException, TransformerFactoryConfigurationError, TransformerConfigurationException, URISyntaxException, IOException, MalformedURLException, TransformerException, TemplateException {
        DataAdapter optionsAdapter = binding.getOptionsAdapter();
        Document dataSourceDocument = dataSource.getDocument();
        if (null != optionsAdapter) {
            Node optionsNodeIn = null;
            if (null != optionsIn) {
                optionsNodeIn = dataSourceDocument.importNode(optionsIn.getFirstChild(), true);
                dataSourceDocument.getDocumentElement().appendChild(optionsNodeIn);
                removeNamspace(optionsNodeIn);
            }
        
            ErrorCounterHandler handler = new ErrorCounterHandler();
            // options.xsd is loaded from the classpath, relative to Template's own package.
            Source optionsSchemaFile = new StreamSource(Template.class.getResourceAsStream("options.xsd"));
            Schema optionsSchema = factory.newSchema(optionsSchemaFile);
            
            // Usually the parameter values in the returned document should match the schema
            // Nevertheless, we allow the document to be validated after applying the data adapter.
            options = applyDataAdapter(dataSourceDocument, handler, optionsSchema, optionsAdapter, false);
    
            // Validation errors are checked here and turned into an exception before the data
            // document is changed further.
            if (handler.getNumErrors() > 0)
                throw new TemplateException(handler.getErrorString(), handler.getErrorExceptions().get(0));
            
            if (null != optionsNodeIn)
                dataSourceDocument.getDocumentElement().removeChild(optionsNodeIn);
            
            Node optionsNode = dataSourceDocument.importNode(options.getFirstChild(), true);
            optionsNode.getAttributes().removeNamedItem("xmlns");
            dataSourceDocument.getDocumentElement().appendChild(optionsNode);
            removeNamspace(optionsNode);
        }
        
        return dataSourceDocument;
    }

    /**
     * Moves the node into no namespace under its local name, then recurses into its children.
     * Nodes that renameNode does not support raise a DOMException, which is ignored so the walk
     * continues.
     */
    private void removeNamspace(Node n) {
        try {
            n.getOwnerDocument().renameNode(n, "", n.getLocalName());
        } catch (DOMException e) {}
        for (int i = 0; i < n.getChildNodes().getLength(); i++) {
            if (n.getNodeType() == Node.ELEMENT_NODE)
                removeNamspace(n.getChildNodes().item(i));
        }
    }
	
	/**
	 * Used for both stylesheets and adapters. Secure processing is switched off, which lets
	 * stylesheets call Java extension functions such as those loaded by loadXSLExtensions.
	 */
	public static TransformerFactory createTransformFactory() throws TransformerFactoryConfigurationError, TransformerConfigurationException {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		tFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", false);
		
		return tFactory;
	}
	
	/**
	 * Resolves against the template root, not against root, so "x.xsl" lands inside the
	 * appTemplates directory or the configured one.
	 */
	public URI resolveLocation(URI relLocation) throws URISyntaxException {
		return URIUtility.resolve(getTemplateRoot(), relLocation);
	}
	
	public URI resolveLocation(String relLocation) throws URISyntaxException {
		URI locURI = new URI(relLocation);
		return resolveLocation(locURI);
	}
	
	/**
	 * Copies the resource into a new temp file in 512-byte chunks, closing both streams in
	 * finally. Callers call deleteOnExit on the returned file; a file left half-written by a
	 * failed read is not removed here.
	 */
	private File writeTemplateResource(String resource, String name, String suffix) throws Exception {
		URI resLoc = resolveLocation(resource);
		URL resURL = resLoc.toURL();
		File tmpFile = File.createTempFile(name, suffix);
		FileOutputStream fos = new FileOutputStream(tmpFile);
		try {
			InputStream in = resURL.openStream();
			try {
				byte buffer[] = new byte[512];
				int read = in.read(buffer);
				while (read != -1) {
					fos.write(buffer, 0, read);
					read = in.read(buffer);
				}
			} finally {
				in.close();
			}
		} finally {
			fos.close();
		}
		
		return tmpFile;
	}
	
	@Override
	public String toString() {
		// Uses the description's name, so it requires the binding to have a description.
		return getDescription().getName();
	}

	public List<ExportAdapter> getExportAdapters() { 
		return binding.getExportAdapter(); 
	}
}
