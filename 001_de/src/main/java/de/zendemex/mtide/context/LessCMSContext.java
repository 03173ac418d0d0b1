/*
 * Connects the generic context to the CMS over its REST-style API. init turns the configured
 * properties into root, data-root and template URIs and a module list, and builds the download and
 * upload services from the project id and API secret, so it must run before any other method.
 * Content data URIs are assembled per module, with each module's status queried so that paged
 * modules are expanded, followed by fixed endpoints for languages, object-relation trees, media,
 * per-language defaults and the system description. Template listings and file timestamps come
 * from one files-index document that is fetched once and then cached. A selected navigation tree
 * id is kept as state and later makes the content source cut the trees document down to that
 * single tree through the nested postprocessor.
 */
package de.zendemex.mtide.context;

import de.zendemex.mtide.context.data.ContentSource;
import de.zendemex.mtide.context.data.MediaSource;
import de.zendemex.mtide.context.data.URLDownloadService;
import de.zendemex.mtide.context.data.UploadService;
import de.zendemex.mtide.context.data.authentication.ScribeAuthenticationService;
import de.zendemex.mtide.context.data.content.MultipleURISource;
import de.zendemex.mtide.context.data.content.URISource;
import de.zendemex.mtide.context.data.media.SimpleMediaSource;
import de.zendemex.mtide.context.lesscmsupload.LessCMSUpload;
import de.zendemex.mtide.context.util.AppRuntimeDefinition;
import de.zendemex.mtide.template.CompilationHints;
import de.zendemex.mtide.template.Template;
import de.zendemex.mtide.template.binding.TranslationEntry;
import de.zendemex.mtide.template.binding.TranslationList;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The main implementation of the {@link Context} that deals with the retrieval from the
 * less CMS via the custom/specific REST like API.
 * 
 * @see {@link de.zendemex.mtide.context.LessCMSContext#init(Map)} for a
 * list of supported keys/options to be used when initializing this context.
 */
public class LessCMSContext extends Context {
	
	
	private static final String ROOT_ELEMENT_NAME = "less";
	/**
	 * Static because the nested postprocessor class is static and has no access to the instance
	 * field of the same kind.
	 */
	private static final XPath xpath = XPathFactory.newInstance().newXPath();
	

	private static Logger log = 
		Logger.getLogger(LessCMSContext.class.getName()); 
	
	
	
	/**
	 * hold root url of less cms hosting that should be used
	 */
	public static final String KEY_LESSCMS_ROOT = "jnlp.lesscms.root";
	
	/**
	 * denotes the URI of the template to be used, relative to the {@link #KEY_LESSCMS_ROOT} entry!
	 * Default value if omitted is "./Templates/"
	 */
	public static final String KEY_LESSCMS_TEMPLATE = "jnlp.lesscms.template";
	
	/**
	 * The root from which data can be retrieved.
	 * Default value if omitted is equal to #KEY_LESSCMS_ROOT
	 */
	public static final String KEY_LESSCMS_DATAROOT = "jnlp.lesscms.dataroot";
	
	/**
	 * denotes the list of modules to be used in a comma separated string:
	 * &lt;module 1&gt;,&lt;module 2&gt;,...,&lt;module n&gt;
	 */
	public static final String KEY_LESSCMS_MODULES = "jnlp.lesscms.modules";
	
	/**
	 * The secret API key of the project.
	 */
	public static final String KEY_LESSCMS_APISECRET = "jnlp.lesscms.apisecret";
	
	
	public final String FOLDER_APP_RUNTIME = "appRuntime/";
	public final String FOLDER_TEMPLATES = "Templates/";

	/**
	 * Null until loadTemplateFilesDocument first succeeds; after that it stays cached for the life
	 * of the instance, and init does not clear it.
	 */
	private Document getFilesDocument = null;
	
	private final XPath xPath = XPathFactory.newInstance().newXPath();
	
	private URI rootURI = null;
	private URI dataRootURI = null;
	private URI templateURI = null;
	/**
	 * Filled from the comma-separated module property; when it is empty, module names are
	 * discovered through the system API instead.
	 */
	private final List<String> modules = new LinkedList<String>();
	private URLDownloadService downloadService = null;
	
	
	private LessCMSUpload uploadService = null;
	

	private String apiSecretEnv;

	/**
	 * -1 means no tree is selected; any value above -1 switches content building to the trees
	 * endpoint plus the postprocessor.
	 */
	private int navigationTreeId = -1;

	/**
	 * Written as a side effect of getContenDataSource and read right afterwards by
	 * getContentDataSource as the key for the postprocessor.
	 */
	private URI multipleTreesUri;
	
	
	
	/**
	 * @see {@link #queryModuleStatus(String)}
	 */
	protected class ModuleStatus {
		/**
		 * Parsed from the /less/status element; only pages affects how many content URIs a module
		 * contributes.
		 */
		public int total = 0;
		public int pages = 0;
		public int perPage = 0;
	}
	
	
	
	
	/**
	 * Protected constructor, forbids external instantiation.
	 */
	protected LessCMSContext(){
		super();
	}
	
	
	

	
	/* (non-Javadoc)
	 * @see de.zendemex.mtide.context.Context#init(java.util.Map)
	 */
	@Override
	public void init(Map<String, String> properties) throws ContextException{
		super.init(properties);

		String rootURIEnv = getProperty(KEY_LESSCMS_ROOT, "").trim();
		String dataRootURIEnv = getProperty(KEY_LESSCMS_DATAROOT, "").trim();
		String templateURIEnv = getProperty(KEY_LESSCMS_TEMPLATE, "").trim();
		String modulesEnv = getProperty(KEY_LESSCMS_MODULES, "").trim();
		// When no secret is configured, a fixed placeholder string is passed to both services.
		apiSecretEnv = getProperty(KEY_LESSCMS_APISECRET, "nosecret").trim();
		
		// An empty root only logs; new URI("") still parses, so later string concatenations
		// produce relative "api/..." URIs.
		if(rootURIEnv.equals("")){
			log.warning("no root URI set for less cms context");
		}
		
		// The data root falls back to the root, so data and index requests then go to the same
		// host path.
		if(dataRootURIEnv.equals("")){
			dataRootURIEnv = rootURIEnv;
		}
		
		// not throwing an exception on a missing template,
		// a default template location is used instead
		if(templateURIEnv.equals("")){
			templateURIEnv = "./" + FOLDER_TEMPLATES;
			log.info("using default template location " + templateURIEnv);
		}
				
		// Cleared so that calling init again does not accumulate modules. Entries are not trimmed,
		// so "news, events" yields "news" and " events".
		modules.clear();
		if(modulesEnv.equals("")){
			log.info("no modules specified for less cms context will use system api");
		}else{
			for(String mod : modulesEnv.split(",")){
				modules.add(mod);
			}
		}
		
		// Services are built only after all three URIs parse; getProjectId depends on super.init
		// having run first.
		try {
			rootURI = new URI(rootURIEnv);
			dataRootURI = new URI(dataRootURIEnv);
			templateURI = new URI(templateURIEnv);
			downloadService = new ScribeAuthenticationService(getProjectId(), apiSecretEnv);
			uploadService = new LessCMSUpload(rootURI, getProjectId(), apiSecretEnv);
		} catch (URISyntaxException e) {
			throw new ContextException(e);
		}
		
	}

	
	@Override
	public URI getRootURI(){
		return rootURI;
	}
	
	@Override
	public URI getTemplateURI(){
		return templateURI;
	}
	
	@Override
	public String getRuntimeVersion() throws ContextException {
		URI runtimeRoot = rootURI.resolve(templateURI).resolve(FOLDER_APP_RUNTIME);
		return AppRuntimeDefinition.retrieveSDKVersion(runtimeRoot);
	}

	@Override
	public File loadRuntimeArchive() throws ContextException {
		URI runtimeRoot = rootURI.resolve(templateURI).resolve(FOLDER_APP_RUNTIME);
		return AppRuntimeDefinition.loadAppRuntimeArchive(runtimeRoot);
	}
	
	@Override
	public long getResourceTimestamp(URI resource)
			throws ContextException {
		
		// The resource is resolved against the template URI and then made relative to the root so
		// it matches the index's path+filename, e.g. root+"Templates/a.css" becomes
		// "Templates/a.css".
		Document doc = loadTemplateFilesDocument();
		URI absURI = resolveTemplateURI(resource);
		URI cmsRelative = getRootURI().relativize(absURI);
		
		XPath xPath = XPathFactory.newInstance().newXPath();
		String xPathStr = "/less/data[concat(./path, ./filename) = \"" + cmsRelative.toString() + "\"]/mTime";
		NodeList mTimeList = null;
		try {
			mTimeList = (NodeList) xPath.evaluate(xPathStr, doc, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new ContextException(e);
		}
		
		// Zero matches and more than one match are both treated as "not reported"; Media/ paths
		// yield 0, anything else yields -1.
		if(mTimeList.getLength() != 1){
			// media resources have no timestamp and therefore are considered to 
			// be always up to date with the value 0.
			if(cmsRelative.toString().startsWith("Media/")){
				return 0;
			}
			log.warning("time stamp of file " + resource + " is not reported by the cms");
			return -1;
		}
		
		Node mTimeNode = mTimeList.item(0);
		String mTimeStr = mTimeNode.getTextContent();
		if(mTimeStr == null){
			return -1;
		}
		
		// A non-numeric or empty mTime throws an unchecked NumberFormatException, which is not
		// wrapped in ContextException.
		return Long.parseLong(mTimeStr);
		
	}
	
	protected ModuleStatus queryModuleStatus(String modName) {
		try{
			URI modURI = new URI(dataRootURI + "api/" + modName + "/" + modName + ".xml?statusOnly=true");
			Document statusDoc = downloadService.loadBodyDocument(modURI.toURL());
			NodeList n = (NodeList) xPath.evaluate("/less/status", statusDoc, XPathConstants.NODESET);
			// A document without a status element returns null, and callers then request the
			// module unpaged.
			if(n.getLength() == 0){
				return null;
			}
			Element statusElement = (Element) n.item(0);
			// A missing total, perPage or pages child throws a NullPointerException, which the
			// catch below handles like download and parse errors: it logs and returns null.
			String totalStr = statusElement.getElementsByTagName("total").item(0).getTextContent();
			String perPageStr = statusElement.getElementsByTagName("perPage").item(0).getTextContent();
			String pagesStr = statusElement.getElementsByTagName("pages").item(0).getTextContent();
			ModuleStatus result = new ModuleStatus();
			result.total = Integer.parseInt(totalStr);
			result.perPage = Integer.parseInt(perPageStr);
			result.pages = Integer.parseInt(pagesStr);
			return result;
		}catch (Exception e) {
			log.warning("error while queriying module status: " + e);
		}
		return null;
	}
	
	/**
	 * The suffix selects the response format of every API endpoint built in getContenDataSource.
	 */
	private static enum ContentType {
		XML(".xml"),
		JSON(".json");

		private String suffix;
		
		ContentType(String suffix) {
			this.suffix = suffix;
		}
	}
	
	@Override
	public ContentSource getContentDataSource() throws ContextException {
		// Only the XML source gets the postprocessor; multipleTreesUri has just been set by the
		// call above and is the URI it is attached to.
		MultipleURISource dataSource = getContenDataSource(ContentType.XML);
		if (navigationTreeId > -1) {
			dataSource.setPostProcessorForURI(multipleTreesUri, new MultipleTreesPostporcessor(navigationTreeId));
		}
		return dataSource;
	}

	@Override
	public Collection<URI> getContentDataJsonURIs() throws ContextException {
		// This call also overwrites multipleTreesUri with the .json trees URI whenever a tree is
		// selected.
		return getContenDataSource(ContentType.JSON).getUris();
	}
	
	private MultipleURISource getContenDataSource(ContentType type) throws ContextException {
		List<URI> uris = new LinkedList<URI>();
		List<String> moduleNames;
		// When no modules are configured, each call queries the system API, and its failures
		// propagate as ContextException.
		if(modules.isEmpty()){
			// use system api to determine the module names
			moduleNames = queryModuleNames();
		}else{
			moduleNames = modules;
		}
		
		for(String modName : moduleNames){
			ModuleStatus modStatus = queryModuleStatus(modName);
			// A failed status query (null) or a single page gives one unpaged URI. Otherwise one
			// URI is added per page, e.g. pages=3 adds ?page=1, ?page=2 and ?page=3; pages=0 adds
			// none.
			if (modStatus == null || modStatus.pages == 1) {
				try {
					URI modURI = new URI(dataRootURI + "api/" + modName + "/" + modName + type.suffix);
					uris.add(modURI);
				} catch (URISyntaxException e) {
					log.warning(e.getMessage());
				}
			} else {
				for (int i = 1; i <= modStatus.pages; i++) {
					try {
						URI modURI = new URI(dataRootURI + "api/" + modName + "/" + modName + type.suffix + "?page=" + i);
						uris.add(modURI);
					} catch (URISyntaxException e) {
						log.warning(e.getMessage());
					}
				}
			}
		}
		
		// add language service url
		try {
			// All fixed endpoints share one try block, so a URISyntaxException on any of them
			// skips the rest and is only logged.
			uris.add(new URI(dataRootURI + "api/languages/languages" + type.suffix));
			if (navigationTreeId > -1) {
				multipleTreesUri = new URI(dataRootURI + "api/ObjectRelations/trees" + type.suffix);
				uris.add(multipleTreesUri);
			} else {
				multipleTreesUri = null;
				uris.add(new URI(dataRootURI + "api/ObjectRelations/tree" + type.suffix));	
			}
			uris.add(new URI(dataRootURI + "api/ObjectRelations/free" + type.suffix));
			uris.add(new URI(dataRootURI + "api/media/media" + type.suffix));	
			// getContentLanguages makes its own request; the TreeSet yields the language codes in
			// sorted order, one default-data URI per code.
			for (String lang : getContentLanguages()) {
				uris.add(new URI(dataRootURI + "api/default/default" + type.suffix + "?translation=" + lang));
			}
			uris.add(new URI(dataRootURI + "api/system" + type.suffix));
		} catch (URISyntaxException e) {
			log.warning(e.getMessage());
		}
		
		// The root element name passed here is the same one the trees postprocessor uses for its
		// output.
		return new MultipleURISource(uris, downloadService, ROOT_ELEMENT_NAME);
	}
	
	@Override
	public MediaSource loadMediaList() throws ContextException {
		try{
			// Read from the root URI rather than the data root.
			URI mediaListURI = new URI(rootURI + "api/media/media.xml");
			
			Document doc = downloadService.loadBodyDocument(mediaListURI.toURL());
	
			XPath path = XPathFactory.newInstance().newXPath();
			// Matches real_filename elements at any depth; each text must parse as a URI,
			// otherwise the whole call fails as a ContextException.
			String xpathStr = "//real_filename";
			NodeList nodes = (NodeList) path.evaluate(xpathStr, doc, XPathConstants.NODESET);
			
			List<URI> mediaList = new LinkedList<URI>();
			for(int i=0;i<nodes.getLength();i++){
				String uriStr = nodes.item(i).getTextContent();
				URI uri = new URI(uriStr);
				mediaList.add(uri);
			}
			return new SimpleMediaSource(mediaList);
		}catch(Throwable t){
			throw new ContextException(t);
		}
	}

	
	@Override
	public Set<String> getContentLanguages() throws ContextException {
		
		try{
			URI languagesURI = new URI(rootURI + "api/languages/languages.xml");

			Document doc = downloadService.loadBodyDocument(languagesURI.toURL());
				
			// Each direct child of the root is expected to hold an element as its first child
			// containing a code element; a text node at either place throws, and the Throwable
			// catch wraps that.
			NodeList topLevelNodes = doc.getDocumentElement().getChildNodes();
			// The TreeSet sorts the codes and drops duplicates.
			Set<String> result = new TreeSet<String>();
				
			for(int i = 0; i < topLevelNodes.getLength(); i++){
				Element lNode = (Element) topLevelNodes.item(i).getFirstChild();
				Element codeElem = (Element) lNode.getElementsByTagName("code").item(0);
				result.add(codeElem.getTextContent().trim());
			}
			
			log.info("queried content languages: " + result);
			return result;
		}catch(Throwable t){
			throw new ContextException(t);
		}
	}

	
	@Override
	public Set<String> getTranslationKeys() throws ContextException {
		Set<String> keys = new TreeSet<String>();
		
		// Returns the union of the template's keys and the CMS spacers; a failed spacer query is
		// only logged, so the template keys are still returned.
		Template template = loadTemplate();
		
		TranslationList translationList = template.getTranslationList();
		if(translationList != null){
			for(TranslationEntry entry : translationList.getEntries()){
				keys.add(entry.getKey());
			}
		}
		
		try {
			List<String> lessKeys = queryTranslationsSpacer();
			keys.addAll(lessKeys);
		} catch (ContextException e) {
			log.severe("could not query less cms translations spacers: " + e);
		}
		
		return keys;
	}
	
	
	@Override
	protected List<URI> listTemplateRoot(URI prefix) throws ContextException{
		// The prefix is interpreted relative to the template URI before being matched against the
		// index paths.
		prefix = templateURI.resolve(prefix);
	
		Document doc = loadTemplateFilesDocument();
		
		try {
			return listFilesWithPrefixInDocument(prefix, doc);
		} catch (Throwable t) {
			throw new ContextException(t);
		}
	}

	
	List<URI> listFilesWithPrefixInDocument(URI prefix, Document doc)
			throws XPathExpressionException, URISyntaxException {
		
		XPath xPath = XPathFactory.newInstance().newXPath();
		// starts-with on the path element matches both files and folders below the prefix.
		String xPathStr = "//data[starts-with(./path, \"" + prefix.toString() + "\")]";
		NodeList files = (NodeList) xPath.evaluate(xPathStr, doc, XPathConstants.NODESET);
		List<URI> result = new LinkedList<URI>();
		for(int i = 0; i < files.getLength(); i++){
			Node dataNode = files.item(i);
			// Relies on path being the first child of data and filename its next sibling;
			// whitespace text nodes between them would shift this.
			Node pathNode = dataNode.getFirstChild();
			Node nameNode = pathNode.getNextSibling();
			
			String pathName = pathNode.getTextContent();
			String fileName = nameNode.getTextContent();
			
			// Folder entries carry an empty filename, so the resulting URI becomes the path
			// followed by "/".
			if("".equals(fileName)){
				// is a folder!
				// need to add slash at end to ensure that a trailing slash is there
				fileName = "/"; 
			}
			
			// The multi-argument constructor quotes characters that are illegal in a path, e.g. a
			// space becomes %20 in the encoded form.
			URI fileURI = new URI(null, null, pathName + fileName, null, null);
			
			// Both inherited helpers run in this order, so the listed URIs are returned relative
			// to the template.
			fileURI = resolveMediaURI(fileURI);
			fileURI = relativizeTemplateURI(fileURI);
			
			result.add(fileURI);
		}
		
		return result;
	}
	

	/**
	 * Loads the general less index information about template and media files
	 * into an {@link Document} from the cms. The result is cached for future usage.
	 * @return the files index document
	 * @throws ContextException if the document could not be loaded
	 */
	private Document loadTemplateFilesDocument() throws ContextException {
		if(getFilesDocument != null){
			return getFilesDocument;
		}else{
			try {
				URI filesURI = new URI(rootURI + "api/DesignerDataManager/getFiles.xml");
				getFilesDocument = downloadService.loadBodyDocument(filesURI.toURL());
				return getFilesDocument;
			} catch (Throwable t) {
				throw new ContextException("could not load template files list from cms", t);
			}
		}
	}

	
	@Override
	public void storeWebReleaseFile(File dataFile, String targetName) throws ContextException {
		log.info("storing web release for file " + dataFile);
		// The target name gets a .css suffix, e.g. "main" is uploaded as "main.css".
		String fileName = targetName + ".css";
		uploadWebStoreFile(dataFile, fileName);
	}
	
	
	@Override
	public void storeTranslationsFile(File dataFile) throws ContextException{
		log.info("storing translations for file " + dataFile);
		uploadWebStoreFile(dataFile, "translations.xml");
	}
	
	

	protected void uploadWebStoreFile(File file, String name) throws ContextException{
		
		Template template = loadTemplate();
		URI store = template.getWebTemplateStore();
		
		URI templatesURI = rootURI.resolve(FOLDER_TEMPLATES);
		
		URI locationURI = templatesURI.relativize(store);
		
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
		} catch (Exception e) {
			throw new ContextException(e);
		}
		
		if(locationURI.isAbsolute()){
			log.warning("cannot copy web storage to " + locationURI + ": relative URI needed.");
		}
		
		String location = locationURI.getPath();
		
		uploadService.upload(in, location, name);
		
	}
	
	
	protected List<String> queryTranslationsSpacer() throws ContextException{
		
		List<String> spacers = new LinkedList<String>();
		
		try{
			URI spacersURI = new URI(rootURI + "api/webtranslationspacer.xml");
			
			Document doc = downloadService.loadBodyDocument(spacersURI.toURL());
			
			Element lessElement = doc.getDocumentElement();
			// getElementsByTagName finds spacer elements at any depth; entries that are empty
			// after trimming are skipped.
			NodeList spacerNodes = lessElement.getElementsByTagName("spacer");
			for(int i = 0; i < spacerNodes.getLength(); i++){
				Node spacerNode = spacerNodes.item(i);
				
				String spacer = spacerNode.getTextContent().trim();
				if(!spacer.isEmpty()){
					spacers.add(spacer);
				}
				
			}
		}catch(Exception e){
			throw new ContextException(e);
		}
		
		return spacers;
		
	}
	
	
	
	
	protected List<String> queryModuleNames() throws ContextException{
		List<String> names = new LinkedList<String>();
		try{
			URI systemURI = new URI(rootURI + "api/system.xml");
			Document doc = downloadService.loadBodyDocument(systemURI.toURL());
			// Only the first direct child named modules is used, and children not named module,
			// such as whitespace text, are ignored.
			NodeList topLevelNodes = doc.getDocumentElement().getChildNodes();
			NodeList modNodeList = null;
			for(int i = 0; i < topLevelNodes.getLength(); i++){
				Node n = topLevelNodes.item(i);
				if(n.getNodeName().equals("modules")){
					modNodeList = n.getChildNodes();
					break;
				}
			}
			
			if(modNodeList == null){
				log.warning("less cms system api did not contain modules description");
				return names;
			}
			
			if(modNodeList.getLength() == 0){
				log.warning("no content module specified by system api");
				return names;
			}
			
			for(int i = 0; i < modNodeList.getLength(); i++){
				Node modNode = modNodeList.item(i);
				if(modNode.getNodeName().equals("module")){
					Node nameAttr = modNode.getAttributes().getNamedItem("name");
					// A module without a name attribute stops the scan and returns the names
					// collected so far.
					if(nameAttr == null){
						log.severe("inconsistent less cms system api: no module name attribute in module tag");
						return names;
					}
					String modName = nameAttr.getTextContent();
					names.add(modName);
				}
			}
			
			return names;
			
		}catch(Exception e){
			throw new ContextException(e);
		}
		
	}

	@Override
	public UploadService getUploadService() throws ContextException {
		return uploadService;
	}
	
	
	
	
	
	
	/* (non-Javadoc)
	 * @see de.zendemex.mtide.context.Context#getCompilationHints()
	 */
	@Override
	public CompilationHints getCompilationHints(){
		CompilationHints hints = super.getCompilationHints();
		// The hints obtained from the superclass are given the API secret read during init.
		hints.apiSecret = apiSecretEnv;
		return hints;
	}
	
	@Override
	public String toString(){
		// The output omits the API secret and the data root.
		StringBuffer b = new StringBuffer();
		b.append("LessCMSContext: \n");
		b.append("root: " + rootURI + "\n");
		b.append("template: " + templateURI + "\n");
		b.append("modules: " + modules + "\n");
		b.append("mode: " + getMode() + "\n");
		b.append("detailId: " + getDetailId() + "\n");
		b.append("detailType: " + getDetailType() + "\n");
		return b.toString();
	}
	
	@Override
	public URLDownloadService getDownloadService() {
		return downloadService;
	}

	@Override
	public ContentSource getNavigationTrees() {
		try {
			// Always returns the XML trees endpoint regardless of the selected tree;
			// URISyntaxException is rethrown unchecked because the signature declares none.
			return new URISource(new URI(dataRootURI + "api/ObjectRelations/trees.xml"), downloadService);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void setSelectedNavigationTreeId(int navigationTreeId) {
		// Only stores the id; it takes effect on the next getContentDataSource call.
		this.navigationTreeId = navigationTreeId;
	}
	
	/**
	 * Reduces a trees document to the contents of one ObjectTree, wrapped in a fresh root element.
	 */
	public static final class MultipleTreesPostporcessor implements MultipleURISource.PostProcessor {

		private int navigationTreeId;
		
		public MultipleTreesPostporcessor(int navigationTreeId) {
			this.navigationTreeId = navigationTreeId;
		}
		
		@Override
		public Document process(Document doc) {
			Document processed;
			try {
				processed = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			} catch (ParserConfigurationException e1) {
				throw new RuntimeException(e1);
			}
			Node root = processed.createElement(ROOT_ELEMENT_NAME);
			processed.appendChild(root);
			Node found;
			try {
				// Looks the tree up by id and falls back to the tree marked isDefault=1; if
				// neither exists, the document with just the empty root is returned.
				found = (Node) xpath.evaluate("/less/data/ObjectTree[id=" + navigationTreeId + "]", doc, XPathConstants.NODE);
				if (null == found) {
					found = (Node) xpath.evaluate("/less/data/ObjectTree[isDefault=1]", doc, XPathConstants.NODE);
				}
			} catch (XPathExpressionException e) {
				throw new RuntimeException(e);
			}
			if (null == found) {
				return processed;
			}
			// importNode deep-copies the tree. Each appendChild moves the first child out of the
			// copy, so the loop ends when the copy is empty and the ObjectTree element itself is
			// left out, e.g. children id, name and nodes end up directly under the root.
			Node imported = processed.importNode(found, true);
			while (0 != imported.getChildNodes().getLength()) {
				root.appendChild(imported.getChildNodes().item(0));
			}
			return processed;
		}
		
	}
	
}
