package de.zendemex.mtide.webservice;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface that all server-accessible webservices must implement.
 *
 */
public interface WebService {

	/**
	 * write the output to the response object
	 * @param request - the http request
	 * @param response - the response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void service(HttpServletRequest request,
			HttpServletResponse response)throws ServletException, IOException;

}
