/*
 * Holds the settings of one editing session, read from a string property map, and gives template,
 * target and resource access on top of a few abstract storage operations. init copies the map and
 * derives mode, project, target and detail values, with defaults for absent keys; update reruns
 * init and then notifies change listeners. loadTemplate loads the template from the root-resolved
 * template URI and caches it, and loadTarget and loadExecutableSource build on that cache, on
 * listTemplateRoot and on resolveTemplateURI. Subclasses supply the root and template URIs,
 * listings, content, media, runtime and upload access.
 */
package de.zendemex.mtide.context;

import de.zendemex.mtide.context.data.ContentSource;
import de.zendemex.mtide.context.data.MediaSource;
import de.zendemex.mtide.context.data.URLDownloadService;
import de.zendemex.mtide.context.data.UploadService;
import de.zendemex.mtide.template.CompilationHints;
import de.zendemex.mtide.template.CompilationMode;
import de.zendemex.mtide.template.Template;
import de.zendemex.mtide.template.TemplateFactory;
import de.zendemex.mtide.template.binding.ExecutableTarget;
import de.zendemex.mtide.template.binding.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class Context {

	public static final String KEY_CONTEXT_PROJECT_ID = "jnlp.mtide.context.projectid";
	public static final String KEY_CONTEXT_PROJECT_NAME = "jnlp.mtide.context.projectname";
	public static final String KEY_CONTEXT_TARGET_NAME = "jnlp.mtide.context.targetname";
	public static final String KEY_CONTEXT_MODE = "jnlp.mtide.context.mode";
	public static final String KEY_CONTEXT_CLASS = "jnlp.mtide.context.class";
	public static final String KEY_CONTEXT_DETAIL_ID = "jnlp.mtide.context.detail.id";
	public static final String KEY_CONTEXT_DETAIL_TYPE = "jnlp.mtide.context.detail.type";

	public static final String DEFAULT_CONTEXT_PROJECT_ID = "tpl";
	public static final String DEFAULT_CONTEXT_PROJECT_NAME = "mtproject";
	public static final String DEFAULT_CONTEXT_TARGET_NAME = "";
	
	private final Logger log = Logger.getLogger(this.getClass().getName());
	private Map<String, String> properties = new HashMap<String, String>();
	private CompilationMode mode = CompilationMode.Design;
	private String projectId = "";
	private String projectName = "";
	private String targetName = "";
	private String detailId = "";
	private String detailType = "";
	protected List<ChangeListener> listeners = Collections.synchronizedList(new LinkedList<ChangeListener>());
	private Template template = null;

	protected Context() {
	}
	
	protected void init(Map<String, String> properties) throws ContextException {
		// Copies the caller's map, keeping its order, so later changes to the argument do not
		// reach this context; each field below is rederived from the copy, and absent keys fall
		// back to defaults such as mode "design", detail id "-1" and detail type "noType".
		this.properties = new LinkedHashMap<String, String>(properties);
		mode = CompilationMode.parseMode(getProperty(KEY_CONTEXT_MODE, "design"));
		projectId = getProperty(KEY_CONTEXT_PROJECT_ID, DEFAULT_CONTEXT_PROJECT_ID);
		projectName = getProperty(KEY_CONTEXT_PROJECT_NAME, DEFAULT_CONTEXT_PROJECT_NAME);
		targetName = getProperty(KEY_CONTEXT_TARGET_NAME, DEFAULT_CONTEXT_TARGET_NAME);
		detailId = getProperty(KEY_CONTEXT_DETAIL_ID, "-1");
		detailType = getProperty(KEY_CONTEXT_DETAIL_TYPE, "noType");
	}
	
	/**
	 * Uses containsKey rather than a null check, so a key present with a null value returns null,
	 * not def.
	 */
	protected String getProperty(String key, String def) {
		if (properties.containsKey(key)) {
			return properties.get(key);
		} else {
			return def;
		}
	}

	protected CompilationMode getMode() {
		return mode;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getTargetName() {
		return targetName;
	}

	protected String getDetailId() {
		return detailId;
	}
	
	protected String getDetailType() {
		return detailType;
	}
	
	/**
	 * If init throws, its ContextException is wrapped in a new one, and the finally block still
	 * notifies listeners, after whatever fields init set before failing; the cached template is
	 * not cleared here.
	 */
	public void update(Map<String, String> newProps) throws ContextException {
		try {
			init(newProps);
			log.info("context updated: " + this.toString());
		} catch (ContextException e) {
			throw new ContextException(e);
		} finally {
			fireContextChanged();
		}
	}

	protected void fireContextChanged() {
		ChangeEvent e = new ChangeEvent(this);
    	// Iterating a Collections.synchronizedList requires holding its lock, so that a concurrent
    	// add or remove cannot change the list during the loop; listeners run on the caller's
    	// thread while the lock is held.
    	synchronized(listeners) {
	        for (ChangeListener l : listeners) {
	        	l.stateChanged(e);
	        }
    	}
	}
	
	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}
	
	public CompilationHints getCompilationHints() {
		// Builds a new hints object on each call, so a caller can change it without touching this
		// context.
		CompilationHints hints = new CompilationHints(mode, detailType, detailId);
		hints.projectId = projectId;
		hints.projectName = projectName;
		return hints;
	}
	
	public Map<String, String> getProperties() {
		return properties; // TODO: do not return real map but copy!
	}
	
	public Target loadTarget() throws ContextException {
		Template t = loadTemplate();
		for (Target target: t.getAllTargets()) {
			// Exact, case-sensitive match; with the default empty target name only a target named
			// "" matches, so otherwise the first target is returned with a warning.
			if (targetName.equals(target.getName())) {
				return target;
			}
		}
		// A template without targets is an error rather than a null result.
		if (t.getAllTargets().size() == 0) {
			throw new ContextException("No target available for template " + t.getDescription().getName());
		} else {
			Target result = t.getAllTargets().get(0);
			log.warning("target name " + targetName + " not found in template, using first available target " + result.getName());
			return result;
		}
	}
	
	public File loadExecutableSource(final ExecutableTarget target) throws ContextException, ZipException {
		try {
			String fromDir = target.getCompileDescription().getSource().getFromDir();
			String toDir = target.getCompileDescription().getSource().getToDir();
			URI sourceDirURI = new URI(fromDir);
			List<URI> dirURIs = listTemplateRoot(sourceDirURI);

			// The temp file is not deleted here; the returned file is left to the caller.
			File f = File.createTempFile("executableSource", ".zip");
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
			byte[] buffer = new byte[1024];

			for (URI fileURI : dirURIs) {
				// Listing entries ending in "/" are directories and get no zip entry of their own.
				if (fileURI.toString().endsWith("/")) {
					continue;
				}

				URI absFileURI = resolveTemplateURI(fileURI);

				// Entries under fromDir are moved under toDir: with fromDir "src/" and toDir
				// "app/", "src/a%20b.js" becomes "app/a%20b.js", then decodes to "app/a b.js";
				// entries outside fromDir keep their listed path.
				String entryName = fileURI.toString();
				if (entryName.startsWith(fromDir)) {
					entryName = entryName.substring(fromDir.length());
					entryName = toDir + entryName;
				}
				// URLDecoder turns percent escapes back into characters and also turns "+" into a
				// space.
				ZipEntry entry = new ZipEntry(URLDecoder.decode(entryName, "UTF-8"));

				out.putNextEntry(entry);

				InputStream fileIn = absFileURI.toURL().openStream();
				try {
					int read = fileIn.read(buffer);
					while (read != -1) {
						out.write(buffer, 0, read);
						read = fileIn.read(buffer);
					}
				} finally {
					fileIn.close();
				}
			}

			out.close();

			return f;
		} catch (Throwable t) {
			if (t instanceof ZipException) {
				throw (ZipException) t;
			} else {
				throw new ContextException(t);
			}
		}
	}
	
	/*
	 * abstract interface part
	 */

	public abstract URI getRootURI();

	public abstract URI getTemplateURI();

	/**
	 * loadExecutableSource treats the returned URIs as relative to the template, resolving them
	 * with resolveTemplateURI and comparing their text against fromDir.
	 */
	protected abstract List<URI> listTemplateRoot(URI dirURI) throws ContextException;

	public abstract long getResourceTimestamp(URI resourceURI) throws ContextException;

	public abstract ContentSource getContentDataSource() throws ContextException;

	public abstract MediaSource loadMediaList() throws ContextException;

	public abstract Set<String> getContentLanguages() throws ContextException;

	public abstract Set<String> getTranslationKeys()  throws ContextException;
	
	public abstract String getRuntimeVersion() throws ContextException;

	public abstract File loadRuntimeArchive() throws ContextException;

	public abstract void storeWebReleaseFile(File file, String fileName) throws ContextException;

	public abstract void storeTranslationsFile(File file) throws ContextException;

	public abstract UploadService getUploadService() throws ContextException;
	
	public abstract URLDownloadService getDownloadService();

	/*
	 * extended interface part
	 */

	public URI resolveTemplateURI(URI relURI) {
		// The template URI is resolved against the root, then relURI against that: root
		// "file:/p/", template "tpl/template.xml" and "js/a.js" give "file:/p/tpl/js/a.js"; an
		// absolute relURI comes back unchanged.
		URI absTemplateURI = getRootURI().resolve(getTemplateURI());
		relURI = absTemplateURI.resolve(relURI);
		return relURI;
	}

	public URI relativizeTemplateURI(URI absURI) {
		URI absTemplateURI = getRootURI().resolve(getTemplateURI());
		// URI.relativize returns absURI unchanged when its path does not start with the resolved
		// template URI's path.
		return absTemplateURI.relativize(absURI);
	}
	
	public URI resolveMediaURI(URI relURI) {
		// Media URIs resolve against the root alone, not against the template URI.
		return getRootURI().resolve(relURI);
	}
	
	public URI relativizeMediaURI(URI absURI) {
		return getRootURI().relativize(absURI);
	}
	
	public Template loadTemplate() throws ContextException {
		// Only a successful load is cached; a failed load throws and is tried again on the next
		// call.
		if (template != null) {
			return template;
		} else {
			URI absTemplateURI = getRootURI().resolve(getTemplateURI());
			log.info("loading template from " + absTemplateURI);
			try {
				template = TemplateFactory.loadTemplate(absTemplateURI);
				return template;
			} catch (Exception e) {
				throw new ContextException(e);
			}
		}
	}

	/**
	 * These three defaults signal no support; subclasses override them where they offer the
	 * feature.
	 */
	public Collection<URI> getContentDataJsonURIs() throws ContextException {
		throw new ContextException("Context does not support json.");
	}

	public ContentSource getNavigationTrees() {
		throw new UnsupportedOperationException();
	}

	public void setSelectedNavigationTreeId(int navigationTreeId) {
		throw new UnsupportedOperationException();
	}
}
