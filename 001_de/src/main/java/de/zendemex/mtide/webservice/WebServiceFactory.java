/*
 * Maps a fixed set of service ids to WebService classes and builds a new instance of the matching
 * class on each createWebService call. The map is filled once when the class loads and is only
 * read afterwards; an unknown id or any failure while instantiating ends in WebServiceException.
 */
package de.zendemex.mtide.webservice;

import de.zendemex.mtide.webservice.impl.Compile;
import de.zendemex.mtide.webservice.impl.Download;
import de.zendemex.mtide.webservice.impl.Export;
import de.zendemex.mtide.webservice.impl.Status;
import de.zendemex.mtide.webservice.impl.Update;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates web service objects by their id.
 */
public class WebServiceFactory {

	private static Map<String, Class<? extends WebService>> serviceMap = new HashMap<String, Class<? extends WebService>>();
	static {
		serviceMap.put("STATUS", Status.class);
		serviceMap.put("DOWNLOAD", Download.class);
		serviceMap.put("EXPORT", Export.class);
		serviceMap.put("UPDATE", Update.class);
		// Written fully qualified because the simple name Package, not imported here, would mean
		// java.lang.Package.
		serviceMap.put("PACKAGE", de.zendemex.mtide.webservice.impl.Package.class);
		serviceMap.put("COMPILE", Compile.class);
	}
	private WebServiceFactory() {
	}

	/**
	 * create a new webservice object.
	 * @param id - identifying the service
	 * @return the newly created service
	 * @throws WebServiceException
	 */
	public static WebService createWebService(String id)
			throws WebServiceException {

		Class<? extends WebService> serviceClass = serviceMap.get(id);
		if (serviceClass == null) {
			throw new WebServiceException("Cannt find web service with id " + id);
		}
		try {
			// Needs an accessible no-argument constructor; catching Throwable also wraps errors
			// thrown by the constructor.
			return serviceClass.newInstance();
		} catch (Throwable t) {
			throw new WebServiceException(t);
		}
	}
}
