package de.zendemex.mtide.template.resolver;

import de.zendemex.mtide.MTIDEEnvironment;
import de.zendemex.mtide.template.util.URIUtility;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * XSLT transformer URI resolver.
 *
 * Resolves the href against
 * <ol>
 *  <li>the given base URI, if any</li>
 *  <li>the template location</li>
 *  <li>the configured XSLT include locations</li>
 * </ol>
 */
public class TemplateURIResolver implements URIResolver{

    private Logger log = Logger.getLogger(TemplateURIResolver.class.getName());

    // paths to try to resolve the href against
    private List<URI> includePaths = new LinkedList<URI>();

    /**
     * The template location is tried first, then the environment's XSLT includes in their given
     * order. Unparseable include entries are logged and skipped.
     */
    public TemplateURIResolver(URI loc) {
        includePaths.add(loc);
        for (String inclStr: MTIDEEnvironment.getXSLTIncludes()) {
            URI inclURI;
            try {
                inclURI = new URI(inclStr);
            }
            catch(URISyntaxException e) {
                log.warning("cannot construct template include URI "+inclStr);
                continue;
            }
            includePaths.add(inclURI);
        }
    }

    /**
     * Tries to resolve the given href with the base, which can be relative or absolut, and
     * then with the include paths.
     *
     * @param href location of the reources to load. Can be a relative path or a remote location.
     * @param base used to try to resolve the href against
     *
     * @return StreamSource if location is found.
     * @throws TransformerException if the href cannot be resolved.
     */
    public Source resolve(String href, String base) throws TransformerException {

        // A base supplied by the transformer takes precedence. Any exception falls through to the
        // include paths.
        if (base != null) {
            try {
                URI baseURI = new URI(base);
                return resolveImpl(href, baseURI);
            } catch (Exception e) {
                // Catch all exceptions and try the next path
            }
        }

        // The first include path whose resolved URL opens wins. If none opens, resolve throws.
        for (URI incl: includePaths) {
            try {
                return resolveImpl(href, incl);
            } catch (Exception e) {
                // Catch all exceptions and try the next path
            }
        }

        throw new TransformerException("Cannot resolve href: " + href);
    }

    /**
     * Public, and unlike resolve it throws checked exceptions. Setting the system id lets nested
     * includes resolve relative to the loaded file.
     */
    public Source resolveImpl(String href, URI incl) throws URISyntaxException, MalformedURLException, IOException{
        // java.net.URI rejects hrefs with illegal characters, such as unescaped spaces. resolve
        // then treats them as a failed path.
        URI refURI = new URI(href);
        URI resolved = URIUtility.resolve(incl, refURI);
        URL url = resolved.toURL();
        StreamSource streamSource = new StreamSource(url.openStream());
        streamSource.setSystemId(url.toString());
        return streamSource;
    }
}
