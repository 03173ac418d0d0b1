package de.zendemex.mtide.webservice;

import de.zendemex.mtide.MTIDEEnvironment;
import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.context.ContextFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * utility functions for the MTIDE webservices.
 * 
 */
public class WebServiceUtility {

	public static Set<String> contextProperties = new HashSet<String>();

	static {
		contextProperties.add("jnlp.lesscms.modules");
		contextProperties.add("jnlp.lesscms.root");
		contextProperties.add("jnlp.lesscms.dataroot");
		contextProperties.add("jnlp.lesscms.template");
		contextProperties.add("jnlp.lesscms.apisecret");
		contextProperties.add("jnlp.mtide.context.projectid");
		contextProperties.add("jnlp.mtide.context.projectname");
		contextProperties.add("jnlp.mtide.context.targetname");
		contextProperties.add("jnlp.mtide.context.class");
		contextProperties.add("jnlp.mtide.context.detail.id");
		contextProperties.add("jnlp.mtide.context.detail.type");
		contextProperties.add("jnlp.mtide.context.mode");
		contextProperties.add("jnlp.mtide.lang");
		contextProperties.add("jnlp.mtide.xslt.include");
		contextProperties.add("jnlp.localcontext.datasource");
		contextProperties.add("jnlp.lesscms.sdkarchive");
		contextProperties.add("jnlp.localcontext.storagepath");
		contextProperties.add("jnlp.localcontext.template");

	}

	/**
	 * @param props the properties
	 * @return a multi-line string showing all the properties sorted by their key
	 */
	public static String propertiesToString(Map<String, String> props) {
		TreeSet<String> keys = new TreeSet<String>(props.keySet());
		StringBuffer propsLogBuffer = new StringBuffer();
		propsLogBuffer.append("\nproperties-------------------------------\n");
		for (String key : keys) {
			propsLogBuffer.append(key + " = " + props.get(key) + "\n");
		}
		propsLogBuffer.append("-------------------------------------------");
		return propsLogBuffer.toString();
	}
	
	/**
	 * create a flat map of properties from a multi-valued map of request parameters.
	 * @param props the request params as map
	 * @return a flattened Map of String key -> String value
	 */
	public static Map<String, String> convertPropertyMap(Map<String, String[]> props) {
		Map<String, String> result = new HashMap<String, String>();
		// use only first elements
		// if we needed a multi-valued property we would have to take the arrays completely
		for(String key : props.keySet()){
			String []values = props.get(key);
			if(null == values || values.length == 0){
				continue;
			}
			result.put(key, values[0]);
		}
		return result;
	}
	/**
	 * common code doing all the necessary context creation
	 * @param request - that contains all the parameters needed to create the context
	 * @param log - logging of the servlet
	 * @return the created context
	 * @throws ContextException
	 */
	public static Context createContextFromRequest(HttpServletRequest request,
			Logger log) throws ContextException {
		Map<String, String> properties = readContextPropertiesFromRequest(request);

		if (properties.get("jnlp.mtide.context.mode") == null) {
			log.warning("context mode not set for export using \"export\"");
			properties.put("jnlp.mtide.context.mode", "export");
		}

		log.info(getParameterLogString(properties));

		// the environment has to be set up before the context is created
		MTIDEEnvironment.setup(properties);
		return ContextFactory.createContext(properties);
	}

	/**
	 * create context from the system properties of the running JVM.
	 * @param log the logging of the servlet
	 * @return the created context
	 * @throws ContextException
	 */
	public static Context createContextFromSystem(Logger log)
			throws ContextException {
		Map<String, String> properties = readContextPropertiesFromSystem();
		if (properties.get("jnlp.mtide.context.mode") == null) {
			log.warning("context mode not set for export using \"export\"");
			properties.put("jnlp.mtide.context.mode", "export");
		}
		log.info(getParameterLogString(properties));
		MTIDEEnvironment.setup(properties);
		return ContextFactory.createContext(properties);
	}


	/**
	 * @param props
	 * @return a multi-line string showing all the properties by their key and their value, the api secret masked.
	 */
	public static String getParameterLogString(Map<String, String> props) {

		TreeSet<String> keys = new TreeSet<String>(props.keySet());
		StringBuffer propsLogBuffer = new StringBuffer();
		propsLogBuffer.append("\nexport parameters -------------------------\n");
		for (String key : keys) {
			String value = "jnlp.lesscms.apisecret".equals(key) ? "***" : props.get(key);
			propsLogBuffer.append(key + " = " + value + "\n");
		}

		propsLogBuffer.append("-------------------------------------------");
		return propsLogBuffer.toString();
	}

	/**
	 * interpret known request params needed for context creation
	 * @param request any HTTP request with the properties as parameters
	 * @return properties used by MTIDE to configure further object creation
	 */
	public static Map<String, String> readContextPropertiesFromRequest(
			HttpServletRequest request) {
		Map<String, String> props = new LinkedHashMap<String, String>();

		for (String key : contextProperties) {
			readProperty(key, request, props);
		}

		return props;
	}

	/**
	 * returns the JVM system properties required to recreate the context.
	 * @return the known context properties that are set.
	 */
	public static Map<String, String> readContextPropertiesFromSystem() {
		Map<String, String> props = new LinkedHashMap<String, String>();

		for (String key : contextProperties) {
			String value = System.getProperty(key);
			if(value != null) {
				props.put(key, value);
			}
		}

		return props;
	}
	
	/**
	 * simple get parameter values utility.
	 * @param key to locate a property
	 * @param request containing the values
	 * @return the values or null, if not present
	 */
	public static String[] getParameter(String key,
			HttpServletRequest request) {
		return request.getParameterValues(key);
	}

	/**
	 * combine multiple values of a request parameter into a comma separated string.
	 * @param key to locate a property
	 * @param request containing the value that should be written to the properties map
	 * @param properties - a map where a new key-value-pair may be created, or an existing overwritten
	 */
	public static void readProperty(String key, HttpServletRequest request,
			Map<String, String> properties) {
		String[] values = getParameter(key, request);
		if (values == null || values.length == 0) {
			return;
		}

		String value = "";
		for (int i = 0; i < values.length; i++) {
			value = value + values[i];
			if (i < values.length - 1) {
				value = value + ",";
			}
		}
		properties.put(key, value);
	}
}
