/*
 * Starts a compilation in the background and answers at once with a hex id under which the running
 * process sits in the shared ServerProcess map, so later status and download requests can find it.
 * Context properties come from the request parameters; if the context cannot be built, the reply
 * is status 400 with an error text.
 */
package de.zendemex.mtide.webservice.impl;

import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.exporter.CompilationProcess;
import de.zendemex.mtide.exporter.ServerProcess;
import de.zendemex.mtide.webservice.WebService;
import de.zendemex.mtide.webservice.WebServiceUtility;

import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Compile implements WebService {

	private static Logger log = Logger.getLogger(Compile.class.getName());

	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html; charset=UTF-8");
		Writer writer = response.getWriter();

		Context context = null;
		try {
			context = WebServiceUtility.createContextFromRequest(request, log);
		} catch (ContextException e) {
			log.log(Level.SEVERE, "could not create compilation context", e);
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writer.append("error: creating compilation context");
			writer.close();
			// Returning here means no process is created or registered.
			return;
		}

		CompilationProcess cp  = new CompilationProcess(context);
		
		Integer hash = cp.hashCode();
		// For example a hash of 255 yields "0xff", which Integer.decode turns back into the map
		// key 255.
		String hashString = "0x" + String.format("%x", hash);
		ServerProcess.processMap.put(hash, cp);
		cp.start();
		log.info("started compilation with hash " + hashString);
		// respond 
		response.setStatus(HttpServletResponse.SC_OK);
		writer.append(hashString);
		writer.close();
	}
}
