/*
 * Holds one class loader for a project's runtime jar and dispatches servlet requests into it by
 * reflection. It looks up WebServiceFactory.createWebService(id) in that loader and invokes
 * service(request, response) on the returned object. AppRuntimeFactory uses the stored version and
 * timestamp for its cache: it resets the timestamp on each lookup and disposes entries whose
 * timestamp grows too old.
 */
package de.zendemex.mtide.service;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * @ingroup Service
 * 
 */
public class AppRuntime {
  private static final String WEB_SERVICE_FACTORY_CLASSNAME = "de.zendemex.mtide.webservice.WebServiceFactory";
  private Logger log = Logger.getLogger(AppRuntime.class.getName());

  private ClassLoader classLoader = null;

  private String version = "";

  private long creationTime = -1;
  
  public AppRuntime(ClassLoader classLoader, String version) {
    this.classLoader = classLoader;
    this.version = version;
    resetCreationTime();
    
  }

  public void invokeService(String id, HttpServletRequest request,
      HttpServletResponse response) {

    
    try {
      Class<?> factoryClass = classLoader.loadClass(WEB_SERVICE_FACTORY_CLASSNAME);
      Method createMethod = factoryClass.getMethod("createWebService", String.class);
      // The class itself is passed as the target, which reflection ignores when the method is
      // static.
      Object service = createMethod.invoke(factoryClass, id);
      
      Method serviceMethod = service.getClass().getMethod("service", HttpServletRequest.class, HttpServletResponse.class);
      serviceMethod.invoke(service, request, response);

    } catch (Throwable e) {
      log.severe("could not finish request: " + e);
      e.printStackTrace();
      if (!response.isCommitted()) {
        try {
          response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (IOException ioe) {
          log.severe("could not send error response: " + ioe);
        }
      }
    } 
  }

  

  /**
   * Returns true only if the factory loads and createWebService(id) returns without throwing; the
   * created service is discarded.
   */
  public boolean isServiceAvailable(String id) {
    try {

      Class<?> factoryClass = classLoader.loadClass(WEB_SERVICE_FACTORY_CLASSNAME);
      Method createMethod = factoryClass.getMethod("createWebService", String.class);
      createMethod.invoke(factoryClass, id);
      
    } catch (Throwable e) {
      return false;
    } 
    return true;
  }
  
  public String getRuntimeVersion() {
    return version;
  }

  public long getCreationTime() {
    return creationTime;
  }

  public void resetCreationTime() {
    this.creationTime = System.currentTimeMillis();
  }

}
