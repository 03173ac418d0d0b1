package de.zendemex.mtide.webservice.impl;

import de.zendemex.mtide.MTIDEEnvironment;
import de.zendemex.mtide.artifact.ArtifactFactory;
import de.zendemex.mtide.artifact.binding.ArtifactContext;
import de.zendemex.mtide.artifact.binding.MTArtifact;
import de.zendemex.mtide.artifact.binding.Navigation;
import de.zendemex.mtide.artifact.binding.Property;
import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.context.ContextFactory;
import de.zendemex.mtide.exporter.ServerProcess;
import de.zendemex.mtide.exporter.UpdaterThread;
import de.zendemex.mtide.webservice.WebService;
import de.zendemex.mtide.webservice.WebServiceUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * update an artifact
 */
public class Update implements WebService {

	private Logger log = Logger.getLogger(Update.class.getName());

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html; charset=UTF-8");
		Writer writer = response.getWriter();

		InputStream in = request.getInputStream();

		try {
			MTArtifact baseArtifact = ArtifactFactory.loadArtifactData(in);
			String apiRoot = request.getRequestURL().toString();
			apiRoot = apiRoot.replace("MTIDEUpdate", "");
			Map<String, String> requestProps = WebServiceUtility.readContextPropertiesFromRequest(request);
			service(baseArtifact, writer, apiRoot, requestProps);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			log.log(Level.SEVERE, "could not read base artifact ", e);
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writer.append("error reading base artifact " + e);
		} finally {
			writer.close();
			in.close();
		}
	}

	private String getParameterLogString(Map<String, String> props) {
		TreeSet<String> keys = new TreeSet<String>(props.keySet());
		StringBuffer propsLogBuffer = new StringBuffer();
		propsLogBuffer.append("\nupdate parameters -------------------------\n");
		for (String key : keys) {
			String value = "jnlp.lesscms.apisecret".equals(key) ? "***" : props.get(key);
			propsLogBuffer.append(key + " = " + value + "\n");
		}

		propsLogBuffer.append("-------------------------------------------");
		return propsLogBuffer.toString();
	}

	/**
	 * creates the update context from the properties of the artifact and
	 * starts the update process, writing its hash to the writer.
	 * 
	 * @param baseArtifact - the artifact data sent with the request
	 * @param writer - the text writer to respond
	 * @param apiRoot - the request URL without the service name
	 * @param requestProps - context properties of the request
	 * @throws IOException
	 */
	protected void service(MTArtifact baseArtifact, Writer writer, String apiRoot, Map<String, String> requestProps)
			throws IOException {
		Map<String, String> props = new HashMap<String, String>();
		ArtifactContext ac = baseArtifact.getContext();
		for (Property p : ac.getProperties()) {
			props.put(p.getKey(), p.getValue());
		}

		if (props.get("jnlp.mtide.context.mode") == null) {
			log.warning("context mode not set for update using \"export\"");
			props.put("jnlp.mtide.context.mode", "export");
		}
		// a project name given in the request overrides the one of the artifact
		if(requestProps.containsKey("jnlp.mtide.context.projectname")) {
			String newProjectName = requestProps.get("jnlp.mtide.context.projectname");
			props.put("jnlp.mtide.context.projectname", newProjectName);
		}
		log.info(getParameterLogString(props));

		// the environment has to be set up before the context is created
		MTIDEEnvironment.setup(props);

		Context context = null;
		try {
			context = ContextFactory.createContext(props);
		} catch (ContextException e) {
			log.log(Level.SEVERE, "could not create update context", e);
			throw new IOException("error creating update context " + e, e);
		}

		Navigation n = baseArtifact.getNavigation();
		if (null != n && null != n.getUserSelectedId()) {
			int navigationTreeId = n.getUserSelectedId().intValue();
			context.setSelectedNavigationTreeId(navigationTreeId);
			log.info("using user selected navigation tree id =" + navigationTreeId);
		}
		// register the process under its hash, so status and result can be queried
		UpdaterThread updater = new UpdaterThread(context, baseArtifact, apiRoot, "MTIDE Artifact Update Process");
		Integer hash = updater.hashCode();
		String hashString = "0x" + String.format("%x", hash);
		ServerProcess.processMap.put(hash, updater);
		updater.start();
		writer.append(hashString);
		log.info("started updater with hash " + hashString);
	}
}
