package de.zendemex.mtide.webservice.impl;

import de.zendemex.mtide.exporter.ServerProcess;
import de.zendemex.mtide.webservice.WebService;

import java.io.IOException;
import java.io.Writer;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the status service.
 * This should be the only and simple thing, that does not do anything other than
 * looking up the process map for a valid hash.
 *
 */
public class Status implements WebService {
	private Logger log = Logger.getLogger(Status.class.getName());
	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html; charset=UTF-8");
		Writer writer = response.getWriter();
		// look and exit if we can not return a valid status report
		String[] values = request.getParameterValues("hash");
		if (values == null || values.length < 1) {
			log.warning("no hash parameter in request");
			writer.append("error no hash parameter in request");
			writer.close();
			return;
		}

		Integer hash = -1;
		try {
			hash = Integer.decode(values[0]);
		} catch (NumberFormatException fne) {
			writer.append("invalid hash in request");
			writer.close();
			return;
		}

		// deliver a current status report, that the process can return
		ServerProcess process = ServerProcess.processMap.get(hash);
		if (process == null) {
			log.warning("no process found for hash " + values[0]);
			writer.append("error no process for given hash");
			writer.close();
			return;
		}
		log.info("recieved query for process hash " + values[0]);
		// write the status to the response
		writer.append(process.getStatus());
		writer.close();
	}
}
