package de.zendemex.mtide.webservice.impl;

import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.exporter.ExportThread;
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
 * Starts an export process and responds with the hash identifying it.
 */
public class Export implements WebService {

	private Logger log = Logger.getLogger(Export.class.getName());

	/**
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html; charset=UTF-8");
		Writer writer = response.getWriter();

		try {
			String apiRoot = request.getRequestURL().toString();
			apiRoot = apiRoot.replace("MTIDEExport", "");
			String hashString = service(request, apiRoot);
			response.setStatus(HttpServletResponse.SC_OK);
			writer.append(hashString);
		} catch (ContextException e) {
			log.log(Level.SEVERE, "could not create export context", e);
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writer.append("error creating export context");
			return;
		} finally {
			writer.close();
		}
	}

	/**
	 * creates the export context and starts the export process.
	 * 
	 * @param request
	 *            - the request containing the context properties
	 * @param apiRoot
	 *            - the request URL without the service name
	 * @return the hash identifying the started process, as hex string
	 * @throws ContextException
	 *             during setup phase
	 */
	protected String service(HttpServletRequest request, String apiRoot) throws ContextException {
		Context context = WebServiceUtility.createContextFromRequest(request, log);
		ExportThread exporter = new ExportThread(context, apiRoot, "MTIDE Export Process");
		// register the process under its hash, so status and result can be queried
		Integer hash = exporter.hashCode();
		String hashString = "0x" + String.format("%x", hash);
		ServerProcess.processMap.put(hash, exporter);
		exporter.start();
		// respond
		log.info("started exporter with hash " + hashString);
		return hashString;
	}
}
