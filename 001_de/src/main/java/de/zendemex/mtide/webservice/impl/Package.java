/*
 * Starts a packaging run in the background and replies with a hex id that is the key of the
 * running PackageThread in the shared ServerProcess map, so status and download requests can find
 * it. If the context cannot be built from the request parameters, the reply is status 400 with an
 * error text and nothing is started.
 */
package de.zendemex.mtide.webservice.impl;

import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.exporter.PackageThread;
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

/**
 * Starts a package process and responds with the hash identifying it.
 */
public class Package implements WebService {

	private static Logger log = Logger.getLogger(Package.class.getName());

	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html; charset=UTF-8");
		Writer writer = response.getWriter();

		Context context = null;
		try {
			context = WebServiceUtility.createContextFromRequest(request, log);
		} catch (ContextException e) {
			log.log(Level.SEVERE, "could not create package context", e);
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writer.append("error creating package context");
			writer.close();
			return;
		}

		PackageThread packager = new PackageThread(context, "MTIDE Package Process");
		// register the process under its hash, so status and result can be queried
		Integer hash = packager.hashCode();
		// For example a hash of 4096 becomes "0x1000"; Integer.decode reads it back as 4096.
		String hashString = "0x" + String.format("%x", hash);
		// Registered before start, so the entry is in the map before the thread runs.
		ServerProcess.processMap.put(hash, packager);
		packager.start();

		// respond
		log.info("started exporter with hash " + hashString);
		response.setStatus(HttpServletResponse.SC_OK);
		writer.append(hashString);
		writer.close();
	}
}
