/*
 * Reads a URL through a plain URLConnection with caching off and returns the body decoded as UTF-8
 * text.
 */
package de.zendemex.mtide.context.data.authentication;

import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.context.data.URLDownloadService;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.net.URLConnection;

public class SimpleDownloadService extends URLDownloadService {


	@Override
	public String loadBody(URL request) throws ContextException
	{
	    try
	    {
	        
	    	URLConnection urlc = request.openConnection();
	    	urlc.setUseCaches(false);
	        // The try-with-resources block closes the input stream whether reading succeeds or
	        // throws.
	        try (InputStream in = urlc.getInputStream()) {
	        
	        InputStreamReader isr = new InputStreamReader(in, "UTF-8");
	        LineNumberReader lnr = new LineNumberReader(isr);
	        StringBuffer sb = new StringBuffer();
	        
	        // Reading line by line and appending a newline after each line turns CRLF endings into
	        // LF and gives a body without a final newline one at the end; an empty body gives an
	        // empty string.
	        String line = lnr.readLine();
	        while ( line != null) {
	            sb.append(line);
	            sb.append('\n');
	            line = lnr.readLine();
	        }
	        
	        return sb.toString();
	        }
	    }
	    catch(Exception e)
	    {
	        // Any failure, including opening the connection, is wrapped in ContextException.
	        throw new ContextException(e);
	    }		
	}
}
