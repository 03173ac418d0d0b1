/*
 * Decides for each request whether a project provides its own runtime jar under its template root,
 * and otherwise redirects the client to the bundled-runtime service. detectServiceVersion builds
 * the template root with getTemplateRoot and probes the jar over HTTP or HTTPS.
 * checkForServiceMigration turns a V0 result into a 301 redirect.
 */
package de.zendemex.mtide.service;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * @ingroup Service
 * 
 */
public class ServiceMigration {

  private static Logger log = Logger.getLogger(ServiceMigration.class.getName());
  
  public static String getTemplateRoot(Map<String, String> props) {
        
    String templatePath = props.get(ServiceAPIConstants.KEY_LESSCMS_TEMPLATE);
    String templateRoot = props.get(ServiceAPIConstants.KEY_LESSCMS_ROOT);

    if (templatePath == null) {
      templatePath = "Templates/";
    }
    
    if (templateRoot != null
        && templatePath != null) {
      templateRoot += templatePath;
    }
    
    return templateRoot;
    
  }
  
  public static ServiceVersion detectServiceVersion(HttpServletRequest request) {    
    
    Map<String, String> props = MTIDEServiceUtility.getParameterMap(request);
    
    String templateRoot = getTemplateRoot(props);
    
    if(templateRoot != null) {
      try {
        URL runtimeURL = new URL(templateRoot
                  + AppRuntimeFactory.APP_RUNTIME_PATH);

        // a project's own runtime is only looked for on a web server, not in files or other schemes
        if (!runtimeURL.getProtocol().matches("https?")) {
          return ServiceVersion.V0BundeledRuntime;
        }

        log.info("checking app runtime at " + runtimeURL);
        // Opening the stream is the existence check. Any failure, including a 404 response, lands
        // in the empty catch and yields V0.
        InputStream testIn = runtimeURL.openStream();
        testIn.close();
        
        return ServiceVersion.V1ProjectRuntime;
      } catch (Exception e) {
      }
      
    }
 
    return ServiceVersion.V0BundeledRuntime;
  }

/**
 * 
 * @param request the http request to dispatch
 * @param res the response
 * @return true if a client redirect was issued
 */
public static boolean checkForServiceMigration(HttpServletRequest request,
    HttpServletResponse res) {

  ServiceVersion version = detectServiceVersion(request);

  switch (version) {
  case V0BundeledRuntime:
  {

    res.setContentType("text/plain");

    res.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
    String requestURL = request.getRequestURL().toString();
    String requestURI = request.getRequestURI();
    String servicePath = request.getContextPath() + request.getServletPath();
    requestURL = requestURL.substring(0, requestURL.length() - requestURI.length())
        + servicePath.replace(
            ServiceAPIConstants.SERVICE_NAME_V1,
            ServiceAPIConstants.SERVICE_NAME_V0)
        + requestURI.substring(servicePath.length());

    log.info("using service API " + version + ": redirecting to " + requestURL);

    String queryString = request.getQueryString();
    if (queryString != null) {
      requestURL += "?" + queryString;
    }

    // Setting Location directly keeps the 301 status set above, whereas sendRedirect would send
    // 302.
    res.setHeader("Location", requestURL);

    return true;
  }
  default:
  {
    log.info("using service API " + version);
    return false;
  }
  }    
  
}

}
