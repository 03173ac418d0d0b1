/*
 * Fetches the body of a URL as text and parses it into a DOM document. Subclasses implement only
 * loadBody; loadBodyDocument calls it and parses the string with a builder from one shared
 * factory, which the static block sets up once to be namespace-aware and non-validating.
 */
package de.zendemex.mtide.context.data;

import de.zendemex.mtide.context.ContextException;

import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public abstract class URLDownloadService {

    /**
     * Shared by all instances and only read after setup; each parse creates its own
     * DocumentBuilder, because a single builder cannot be used by several threads at once.
     */
    private static DocumentBuilderFactory dbf;
	static
	{
	    dbf = DocumentBuilderFactory.newInstance();
	    dbf.setNamespaceAware(true);
	    dbf.setValidating(false);
	    // downloaded documents must not pull in external entities or DTDs
	    try {
	        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    } catch (ParserConfigurationException e) {
	        // parser does not support these features
	    }
	    dbf.setXIncludeAware(false);
	}

	public abstract String loadBody(URL request) throws ContextException;



	   public  Document loadBodyDocument(URL request) throws ContextException
	    {
	        try
	        {
	            String content = loadBody(request);
	            StringReader docReader = new StringReader( content);
	            InputSource docSource = new InputSource( docReader);
	            
		        DocumentBuilder db = dbf.newDocumentBuilder();
		        return db.parse(docSource);
	        }
	        catch(Exception e)
	        {
	            // Any failure, whether loading or parsing, is wrapped in ContextException with the
	            // original exception kept as its cause.
	            throw new ContextException(e);
	        }
	    }	

}
