package de.zendemex.mtide.webservice.impl;

import de.zendemex.mtide.exporter.ServerProcess;
import de.zendemex.mtide.webservice.WebService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Download web service.
 * Looks up the process map for the hash given in the request
 * and either fails with a message, or sends the result file of the process.
 */
public class Download implements WebService {

	private final Logger log = Logger.getLogger(Download.class.getName());
	
	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String[] values = request.getParameterValues("hash");
		if (values == null || values.length < 1) {
			log.warning("no hash parameter in request");
			// stop if there is no parameter
			response.setContentType("text/html; charset=UTF-8");
			Writer writer = response.getWriter();
			writer.append("error no hash parameter in request");
			writer.close();
			return;
		}

		Integer hash = -1;
		try {
			hash = Integer.decode(values[0]);
		} catch (NumberFormatException fne) {
			response.setContentType("text/html; charset=UTF-8");
			Writer writer = response.getWriter();
			writer.append("invalid hash in request");
			writer.close();
			return;
		}
		ServerProcess process = ServerProcess.processMap.get(hash);
		if (process == null) {
			log.warning("no process found for hash " + values[0]);
			response.setContentType("text/html; charset=UTF-8");
			Writer writer = response.getWriter();
			writer.append("error no process for given hash");
			writer.close();
			return;
		}
		log.info("recieved query for process hash " + values[0]);
		
		File result = process.getResultFile();
		
		FileInputStream in = new FileInputStream(result);
		FileChannel getChannel = in.getChannel();
		
		response.setContentType( "application/zip" );
		response.setHeader( "Content-Disposition", "attachment; filename=\"" + process.getResultFileName() + "\"" );

		response.setHeader("Content-Length", Long.toString(getChannel.size()) );
		OutputStream out = response.getOutputStream();

		WritableByteChannel putChannel = Channels.newChannel(out);

		try {
			long position = 0;// size transferred till this point
			long size = getChannel.size();
			// limit for transferTo to 2Gig, so that we are safe with file size greater 2Gig
			long blockSize = Math.min(size, (long) (Math.pow(2, 31) - 1));

			while (position < size) {
				// request copy of file remaining or blockSize to control size if too large
				position += getChannel.transferTo(position, Math.min(size - position, blockSize), putChannel);
				out.flush();
				log.info("Writing download, position: " + position + " size: " + size);
			}
		} finally {
			in.close();
		}
	}

}
