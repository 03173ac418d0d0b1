/*
 * Supplies a context backed by the local file system, configured from properties read in init.
 * init turns the template, data source and runtime archive paths into absolute file URIs and picks
 * the template root directory. Later calls such as getContentDataSource, loadRuntimeArchive and
 * getResourceTimestamp read those fields, so init must run before them. Operations with no local
 * counterpart either log a warning and return an empty or fixed result, or throw ContextException.
 */
package de.zendemex.mtide.context;

import de.zendemex.mtide.MTIDEEnvironment;
import de.zendemex.mtide.MTIDEException;
import de.zendemex.mtide.context.data.ContentSource;
import de.zendemex.mtide.context.data.MediaSource;
import de.zendemex.mtide.context.data.URLDownloadService;
import de.zendemex.mtide.context.data.UploadService;
import de.zendemex.mtide.context.data.authentication.SimpleDownloadService;
import de.zendemex.mtide.context.data.content.URISource;
import de.zendemex.mtide.context.data.media.SimpleMediaSource;
import de.zendemex.mtide.context.util.AppRuntimeDefinition;
import de.zendemex.mtide.template.CompilationHints;
import de.zendemex.mtide.template.binding.ExecutableTarget;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.w3c.dom.Document;

public class LocalContext extends Context {

    private static Logger log = Logger.getLogger(LocalContext.class.getName());

    public static final String KEY_LOCAL_TEMPLATE = "jnlp.localcontext.template";
    public static final String KEY_LOCAL_SDKARCHIVE = "jnlp.lesscms.sdkarchive";
    public static final String KEY_LOCAL_DATASOURCE = "jnlp.localcontext.datasource";
    public static final String KEY_LOCAL_STORAGEPATH = "jnlp.localcontext.storagepath";
    public static final String KEY_LOCAL_OPTIONSSOURCE = "jnlp.localcontext.optionssource";

    /**
     * All five URI fields are null until init runs, and init sets each of them from a
     * java.io.File.
     */
    private URI currentPathURI = null;
    private URI templateURI = null;
    private URI sdkArchiveURI = null;
    private URI dataSourceURI = null;
    private URI rootURI; 
    
    protected LocalContext() {}

	       
    @Override
	protected void init(Map<String, String> properties) throws ContextException   {
		super.init(properties);
        // A missing property becomes an empty string; only the archive path and the storage path
        // are trimmed, so stray spaces in the other two stay part of the file name.
        String sourceURIEnv = getProperty(KEY_LOCAL_DATASOURCE, "");
        String templateURIEnv = getProperty(KEY_LOCAL_TEMPLATE, "");
        String sdkArchiveURIEnv = getProperty(KEY_LOCAL_SDKARCHIVE, "").trim();
        String storagePathEnv = getProperty(KEY_LOCAL_STORAGEPATH, "").trim();

        // Empty settings only log a warning and init carries on; an empty path still yields a URI,
        // that of the working directory, because File("").toURI() resolves against it.
        if (sourceURIEnv.equals("")) {
            log.warning("no data source URI set for local context, use -Djnlp.localcontext.datasource=< file>");
        }
        if (templateURIEnv.equals("")) {
            log.warning("no template URI set for local context");
        }
        if (sdkArchiveURIEnv.equals("")) {
            log.warning("no sdk archive file is set for local context");
        }

        File currDirFile = new File(System.getProperty("user.dir"));

        if (storagePathEnv.equals("")) {
            storagePathEnv = currDirFile + "/localstore/";
        }

        /* template root directory is the template directory itself or the parent of the template file */
        File templateFile = new File(templateURIEnv);
        File dataSourceFile = new File(sourceURIEnv);
        File sdkArchiveFile = new File(sdkArchiveURIEnv);
        if (templateFile.isDirectory()) {
            rootURI = templateFile.toURI();
        } else {
        	// A bare file name such as "main.xml" has no parent File, so the working directory
        	// serves as root.
        	if (templateFile.getParentFile() == null) {
        		rootURI = currDirFile.toURI();
        	} else {
            rootURI = templateFile.getParentFile().toURI();
        	}
        }

        // File.toURI makes each path absolute against the working directory, so a relative setting
        // such as site/main.xml becomes a file URI ending in /site/main.xml under that directory.
        templateURI = templateFile.toURI();
        dataSourceURI = dataSourceFile.toURI();
        sdkArchiveURI = sdkArchiveFile.toURI();
        currentPathURI = currDirFile.toURI();


	}
    
    
    @Override
    public ContentSource getContentDataSource() throws ContextException {

        // dataSourceURI is already absolute, so resolving it against currentPathURI leaves it
        // unchanged; the result goes to URISource together with a SimpleDownloadService.
        URI absSourceURI = currentPathURI.resolve(dataSourceURI);
        URLDownloadService authService = new SimpleDownloadService();

        return new URISource(absSourceURI, authService);
    }

    @Override
    public MediaSource loadMediaList() throws ContextException {
        log.warning("no media list available for local context.");
        // The media source wraps an empty list rather than null.
        List<URI> el = Collections.emptyList();
        return new SimpleMediaSource(el);
    }

    @Override
    public Set<String> getContentLanguages() throws ContextException {
        log.warning("retrieval of content languages is not implemented by LocalContext");
        return Collections.emptySet();
    }

    @Override
    public Set<String> getTranslationKeys() throws ContextException {
        log.warning("retrieval of translation keys is not implemented by LocalContext");
        return Collections.emptySet();
    }

    

    
	/**
	 * Walks the tree depth first: each existing entry adds its own relativized URI before those of
	 * its children, and children are visited in whatever order listFiles returns them. The prefix
	 * comes in as given, but each recursive call passes a child's absolute file URI, so
	 * resolveMediaURI and relativizeMediaURI must accept both forms.
	 */
	protected List<URI> listRootDirectory_R(URI prefix)
	{
		List<URI> result = new LinkedList<>();
		URI absURI = resolveMediaURI(prefix);
		File root = new File(absURI);
		// A path that does not exist yields an empty, unmodifiable list, and its parent simply
		// adds nothing for it.
		if (root.exists())
		{
			result.add(relativizeMediaURI(prefix));
			if (root.isDirectory())
			{
				// listFiles returns null on an I/O error, in which case the directory itself is
				// listed without its children.
				File[] files = root.listFiles();
				if (files != null)
				for (File f : files)
				{
					URI fURI = f.toURI();
					List<URI> childURIs = listRootDirectory_R(fURI);
					result.addAll(childURIs);
				}				
			}
		}

		else
			result = Collections.emptyList();
		return result;
		
	}
	   
	
    @Override
    public List<URI> listTemplateRoot(URI prefix) throws ContextException {
    	return listRootDirectory_R(prefix);
    }
   
    
    @Override
    public String getRuntimeVersion() throws ContextException {
        log.warning("retrieval of sdk version not supported by LocalContext");
        return "-1";
    }

    @Override
    public File loadRuntimeArchive() throws ContextException {
        // sdkArchiveURI is already absolute after init, so resolving it against the working
        // directory leaves it unchanged.
        URI here = new File("").toURI();
        URI absURI = here.resolve(sdkArchiveURI);

        File file = new File(absURI);
        // A directory is handed to AppRuntimeDefinition to produce the archive; anything else is
        // returned as the file itself, without checking that it exists.
        if (file.isDirectory()) {
            return AppRuntimeDefinition.loadAppRuntimeArchive(absURI);
        } else {
            return file;
        }
    }

    @Override
    public File loadExecutableSource(ExecutableTarget target) throws ContextException {
        throw new ContextException( "executable source packaging not supported by local context");
    }


    @Override
    public void storeWebReleaseFile(File dataFile, String targetName) {
        log.warning("stoage of web release files not supported by LocalContext");
    }

    @Override
    public void storeTranslationsFile(File dataFile) throws ContextException {
        log.warning("stoage of translations not supported by LocalContext");
    }

    
    @Override
    public UploadService getUploadService() throws ContextException {
       throw new ContextException("Upload service not supported by local context");
    }

    
    @Override
    public long getResourceTimestamp(URI resource) throws ContextException
    {
        // Resolving against the template file URI replaces its last segment, so with template
        // file:/work/site/main.xml the resource css/a.css becomes file:/work/site/css/a.css before
        // resolveTemplateURI is applied.
        URI abs = resolveTemplateURI(templateURI.resolve(resource));
        // Only file URIs can be checked locally; any other scheme reports -1, the same value as a
        // missing file.
        if (!"file".equals(abs.getScheme())) {
            return -1;
        }

        // The scheme-specific part is the decoded path, so escaped characters such as %20 are
        // turned back into spaces before the File is built.
        File resourceFile = new File(abs.getSchemeSpecificPart());
        if (!resourceFile.exists()) {
            log.warning("template resource " + resource + " does not exist at: " + abs);
            return -1;
        }
        // Directories report 0 and files their modification time in milliseconds since the epoch,
        // so any existing file ranks newer than a directory.
        if (resourceFile.isDirectory()) {
            return 0;
        } else {
            return resourceFile.lastModified();
        }    	
    }

        
    @Override
    public URI getRootURI()
    {
        return rootURI;
    }


    @Override
    public URI getTemplateURI()
    {
        return  templateURI;
    }



    @Override
    public URLDownloadService getDownloadService()
    {
      return new SimpleDownloadService();
    }


	@Override
	public CompilationHints getCompilationHints()
	{
	    CompilationHints hints = super.getCompilationHints();
        // A set environment property overrides the secret in the inherited hints, while an unset
        // one leaves them as they are.
        String apiSecret = MTIDEEnvironment.getPropety("jnlp.lesscms.apisecret");
	    if (null != apiSecret)
	        hints.apiSecret = apiSecret;
	    return hints;
	}


@Override
	public ContentSource getNavigationTrees() {
		// Retrieval itself succeeds; the returned source throws MTIDEException only when
		// getDocument is called, so callers fail at the point of reading.
		return new ContentSource(){

			@Override
			public Document getDocument() throws MTIDEException {
				throw new MTIDEException();
			}
			
		};
	}
}
