/*
 * Small helpers for the service layer: writing a parameter map as sorted text for logs, flattening
 * a request's parameters into a map, and reading Implementation-Version from a manifest stream.
 */
package de.zendemex.mtide.service;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/** 
 * @ingroup Service
 * 
 */
public class MTIDEServiceUtility {
  
  private static final Logger log = 
    Logger.getLogger(MTIDEServiceUtility.class.getName());

  public static String propertiesToString(Map<String, String> props) {
    // The TreeSet orders the keys alphabetically, so the logged output is stable between calls.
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
   * Keeps one value per name, because getParameter returns only the first value of a multi-valued
   * parameter; for example, ?a=1&a=2 yields a=1.
   */
  public static Map<String, String> getParameterMap(
      HttpServletRequest request) {
    Map<String, String> props = new HashMap<String, String>();

    Enumeration<String> names = request.getParameterNames();
    while (names.hasMoreElements()) {
      String name = names.nextElement();
      props.put(name, request.getParameter(name));
    }
    return props;
  }
  
  /**
   * tries to read Implementation-Version from manifest. if something fails it returns an empty string.
   * 
   * @param in manifest stream
   * @return Implementation-Version or "" if no version is specified or an error happens
   */
  public static String getManifestImplementationVersion(InputStream in) {
    
    String sdkVersion = "";

    try {
      // The stream is read but not closed here; callers such as AppRuntimeFactory close it
      // themselves.
      Manifest manifest = new Manifest(in);

      Attributes sdkAttributes = manifest.getMainAttributes();

      // Only the main section is consulted, so an Implementation-Version in a per-entry section is
      // not seen.
      sdkVersion = sdkAttributes.getValue("Implementation-Version");
      if (sdkVersion != null) {
        return sdkVersion;
      } else {
        log.warning("no runtime version found in manifest ");
        return "";
      }
    } catch (Exception e) {
      log.warning(e + " while reading implementation version");
      return "";
    }

  }
}
