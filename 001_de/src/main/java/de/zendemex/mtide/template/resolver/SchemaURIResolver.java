package de.zendemex.mtide.template.resolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * Schema resource resolver.
 * 
 * Resolves configured namespace locations and system ids against the given
 * base URI or the base location.
 */
public class SchemaURIResolver implements LSResourceResolver {

    private Logger log = Logger.getLogger(SchemaURIResolver.class.getName());

    private final URI base;

    // pairs of namespace and location
    private String[] nameSpaceLocations;

    /**
     * Arguments alternate namespace and location, for example ("ns1", "a.xsd", "ns2", "b.xsd"). An
     * odd count is rejected.
     */
    public SchemaURIResolver(URI base, String ... nameSpaceLocations) {
        this.base = base;
        this.nameSpaceLocations = nameSpaceLocations;

        if (0 != nameSpaceLocations.length % 2) {
            throw new IllegalArgumentException("Expected paires of namespaces and locations.");
        }
    }

    /**
     * Tries to resolve the given location with the base, which can be relative or absolut. The method
     * returns a stream on success and a null value on failure (use case: trying different
     * resolvers).
     *
     * @param location location of the reources to load. Can be a relative path or a remote location.
     * @param base used to try to resolve the location against
     *
     * @return InputStream if location is found otherwise null.
     */
    protected InputStream tryResolve(String location, String base) {
        log.info("Try to resolve: " + location + " against base: " + base);
        URI uri = null;
        try {
            uri = new URI(base);
            // A relative location resolves against the base's directory. For example, base
            // ".../artifact/" with "options.xsd" gives ".../artifact/options.xsd".
            uri = uri.resolve(location);
            return uri.toURL().openStream();
        } catch (Exception e) {
            log.info("Try resolve failed for URI: " + (null != uri ? uri.toString() : "null"));
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param type xml Resource type (namedspace, etc...)
     * @param namespaceURI Namespace uri for this Resource
     */
    public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
        InputStream source = null;

        // Steps two at a time: index i holds the namespace and i + 1 its location.
        for (int i = 0; i < nameSpaceLocations.length; i += 2) {
            if (nameSpaceLocations[i].equals(namespaceURI)) {
                String location = nameSpaceLocations[i + 1];
                try {

                    // The first attempt opens the configured location as an absolute URI.
                    URI locationUri = new URI(location);
                    source = locationUri.toURL().openStream();
                } catch (URISyntaxException e) {
                    log.severe("Location \"" + location + " of namespace \"" + namespaceURI + " invalid.");
                } catch (MalformedURLException e) {
                    log.severe("Location \"" + location + " of namespace \"" + namespaceURI + " malformed url.");
                } catch (IOException e) {
                }

                // If that fails, the location is tried against the requesting document's baseURI,
                // then against the constructor base.
                if (source == null && null != baseURI) {
                    source = tryResolve(location, baseURI);
                }

                if (source == null) {
                    source = tryResolve(location, base.toString());
                }
            }
        }

        // When no namespace matched or its location could not be opened, the systemId goes through
        // the same two bases.
        if (source == null && null != baseURI && null != systemId) {
            source = tryResolve(systemId, baseURI);
        }

        if (source == null && null != systemId) {
            source = tryResolve(systemId, base.toString());
        }

        // Per DOM LS, a null result lets the parser fall back to its own resolution.
        if (source == null) {
            log.warning("Cannot resolve resource: " + systemId + " for namespace: " + namespaceURI);
            return null;
        }

        // systemId and baseURI are passed through unchanged, not the URI that was actually opened.
        LSInput result;
        try {
            result = ((DOMImplementationLS) DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation()).createLSInput();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        result.setBaseURI(baseURI);
        result.setPublicId(publicId);
        result.setSystemId(systemId);
        result.setByteStream(source);
        return result;
    }

    /**
     * Prints how a relative schema name resolves against a jar URL base.
     */
    public static void main(String[] args) throws URISyntaxException {
        URI b = new URI("jar:http://templates.example/Templates/appRuntime/mtide.jar!/de/zendemex/mtide/artifact/");
        System.out.println(b);
        System.out.println(b.resolve("options.xsd"));
    }
}
