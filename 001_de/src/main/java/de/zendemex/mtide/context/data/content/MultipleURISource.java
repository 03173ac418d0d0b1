/*
 * Builds one DOM document by downloading an XML document from each URI through the download
 * service and nesting a copy of each document's root element under a new root element whose name
 * is fixed at construction. A post-processor registered with setPostProcessorForURI can rewrite
 * the document of one URI before it is copied, so registration must happen before getDocument is
 * called. A URI that fails to load or process is logged and skipped, so the result can have fewer
 * children than there are URIs, or none at all. Each call to getDocument downloads everything
 * again.
 */
package de.zendemex.mtide.context.data.content;

import de.zendemex.mtide.MTIDEException;
import de.zendemex.mtide.context.data.ContentSource;
import de.zendemex.mtide.context.data.URLDownloadService;

import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MultipleURISource implements ContentSource {

    /**
     * Shared by all instances and used only to create the empty merged document.
     */
    private static final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

    private static final Logger log = Logger.getLogger(MultipleURISource.class.getName());

    private Collection<URI> uris = null;
    private URLDownloadService authService = null;
    /**
     * Looked up by URI equality, so a processor applies only to a URI that equals the one it was
     * registered under.
     */
    private Map<URI, PostProcessor> postProcessors = new HashMap<URI, PostProcessor>();
    private String rootElementName;

    public MultipleURISource(Collection<URI> uris, URLDownloadService service, String rootElementName) {
        this.uris = uris;
        this.authService = service;
        this.rootElementName = rootElementName;
    }

    @Override
    public Document getDocument() throws MTIDEException {
        Document merged = null;
        try {
            merged = dbf.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e1) {
            // A builder configuration failure escapes as an unchecked exception, not as
            // MTIDEException.
            throw new RuntimeException(e1);
        }

        Node root = merged.createElement(rootElementName);
        merged.appendChild(root);

        for (URI uri : uris) {

            log.info("loading data from: " + uri.toString());
            Document doc = null;

            try {
                URL url = uri.toURL();
                doc = authService.loadBodyDocument(url);

                PostProcessor postProcessor = postProcessors.get(uri);
                if (null != postProcessor) {
                    doc = postProcessor.process(doc);
                }
            } catch (Exception e) {
                // Any exception from the conversion, the download or the post-processor drops only
                // this URI, and the loop goes on with the next one.
                log.severe("cannot read input document " + uri + ": " + e);
                continue;
            }

            // Only the root element of each loaded document is copied. importNode is needed because
            // nodes cannot move between documents, and the cast below relies on it being that
            // element.
            Node imported = merged.importNode(doc.getDocumentElement(), true);
            String query = uri.getQuery();
            ((Element) imported).setAttribute("source", uri.getPath() + (null == query ? "" : ("?" + query)));
            root.appendChild(imported);
        }
        return merged;
    }

    public Collection<URI> getUris() {
        return uris;
    }

    public interface PostProcessor {
        public Document process(Document doc);
    }

    public void setPostProcessorForURI(URI field, PostProcessor postProcessor) {
        postProcessors.put(field, postProcessor);
    }
}
