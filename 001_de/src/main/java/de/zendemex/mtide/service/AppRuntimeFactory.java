/*
 * Caches one AppRuntime per project id, each built on a URLClassLoader over the jar under the
 * request's template root. createAppRuntime reads the runtime's manifest version on every call. It
 * reuses the cached entry only when the caller allows it and the version is unchanged; otherwise
 * it loads a fresh runtime and replaces the entry. A daemon Timer runs RuntimeMaintainaceTask
 * every 20 minutes to drop entries that have not been looked up for over 2 hours.
 * disposeRuntimeMaintanace cancels that timer and empties the cache at shutdown.
 */
package de.zendemex.mtide.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/** 
 * @ingroup Service
 * 
 */
public class AppRuntimeFactory {
  public static final String APP_RUNTIME_PATH = "appRuntime/appRuntime.jar";

  public static final String MANIFEST_PATH = "appRuntime/META-INF/MANIFEST.MF";

  /**
   * 1000*60*20 = 1,200,000 ms between maintenance runs; this is also the delay before the first
   * run.
   */
  static long MAINTAINANCE_INTERVAL = 1000 * 60 * 20;

  // 2 h
  static long DISPOSE_TIMEOUT = 1000 * 60 * 60 * 2;

  static Map<String, AppRuntime> runtimeMap = Collections.synchronizedMap(new HashMap<String, AppRuntime>());

  private static Logger log = Logger
      .getLogger(AppRuntimeFactory.class.getName());

  private static ClassLoader parentLoader = AppRuntimeFactory.class.getClassLoader();
  
  /**
   * The timer is a daemon, so it does not keep the JVM running. Once cancelled it rejects new
   * tasks, so calling doMaintainance after disposeRuntimeMaintanace throws IllegalStateException.
   */
  private static Timer maintainaceDeamon = new Timer("Runtime Maintainance",
  true);

  static {

    RuntimeMaintainaceTask task = new RuntimeMaintainaceTask();
    maintainaceDeamon.schedule(task, MAINTAINANCE_INTERVAL,
        MAINTAINANCE_INTERVAL);

  }

  protected static void disposeRuntimeMaintanace() {
    
    maintainaceDeamon.cancel();
    runtimeMap.clear();
    log.info("stopping runtime maintenance deamon.");
    System.gc();
  }

  protected static void doMaintainance() {

    RuntimeMaintainaceTask task = new RuntimeMaintainaceTask();

    maintainaceDeamon.schedule(task, 0l);

  }

  private static class RuntimeMaintainaceTask extends TimerTask {

    @Override
    public void run() {

      StringBuilder sb = new StringBuilder("\nactive runtimes --------------\n");

      Set<String> disposeIds = new HashSet<String>();

      // Iterating a synchronized map's key set requires holding the map's lock. Expired ids are
      // collected here and removed after the loop, so the set is not changed while it is being
      // iterated.
      synchronized (runtimeMap) {
      for (String id : runtimeMap.keySet()) {
        AppRuntime runtime = runtimeMap.get(id);

        long creationTime = runtime.getCreationTime();
        long time = System.currentTimeMillis();
        long lifeTime = time - creationTime;
        // For example, an entry last reset 130 minutes ago has a lifeTime of 7,800,000 ms, above
        // the 7,200,000 ms timeout, so it is removed.
        boolean dispose = lifeTime > DISPOSE_TIMEOUT;

        if (dispose) {
          disposeIds.add(id);
        }
        long lifeMinutes = lifeTime / (60 * 1000);
        sb.append(id + ": " + lifeMinutes + "min" + (dispose ? " will be disposed" : "") + "\n");
      }
      }

      for (String id : disposeIds) {
        disposeRuntime(id);
      }

      long timeoutMinutes = DISPOSE_TIMEOUT / (60 * 1000);
      
      log.info("app runtime maintenance: " + runtimeMap.keySet()
          + ", dispose timeout " + timeoutMinutes + "min"
          + sb.toString());

      System.gc();
    }
  }

  

  


  public static AppRuntime createAppRuntime(HttpServletRequest request, boolean useCached) throws MalformedURLException {
    Map<String, String> props = MTIDEServiceUtility.getParameterMap(request);

    String runtimeHash = props.get(ServiceAPIConstants.KEY_CONTEXT_PROJECT_ID);
    
    // This is null when the request carries no root parameter. The concatenated URLs then have no
    // protocol and construction fails with MalformedURLException: below it is caught as an
    // IOException, but at the jar URL it propagates to the caller.
    String lessCMSRoot = ServiceMigration.getTemplateRoot(props);

    boolean haveCached = runtimeMap.containsKey(runtimeHash);
    boolean returnCached = haveCached && useCached;

    String cachedRuntimeVersion = "";
    String runtimeVersion = "";

    URL manifestURL;
    try {
      manifestURL = new URL(lessCMSRoot
          + MANIFEST_PATH);

      try (InputStream runtimeManifestIn = manifestURL.openStream()) {
        runtimeVersion = MTIDEServiceUtility
            .getManifestImplementationVersion(runtimeManifestIn);
      }
    } catch (IOException ioe) {
      log.warning("could not open runtime manifest " + ioe);
    }
    if (haveCached) {
      AppRuntime runtime = runtimeMap.get(runtimeHash);
      // The timestamp is refreshed on any cache hit, before deciding whether the entry is reused.
      runtime.resetCreationTime();
      cachedRuntimeVersion = runtime.getRuntimeVersion();
    }

    // do not reuse, if lesscms will deploy new runtime
    if (returnCached
        && cachedRuntimeVersion.equals(runtimeVersion)) {
      
      log.info("using appRuntime of with hash " + runtimeHash);
      
    } else {


      URL runtimeURL = new URL(lessCMSRoot
          + APP_RUNTIME_PATH);

      log.info("loading appRuntime at " + runtimeURL);
      URLClassLoader loader = new URLClassLoader(new URL[]{runtimeURL}, parentLoader);
      
      AppRuntime runtime = new AppRuntime(loader, runtimeVersion);

      // Without a project id nothing is cached, and the caller gets a runtime that maintenance
      // never sees.
      if (runtimeHash == null) {
        log.warning("cannot cache appRuntime, need project id");
        return runtime;
      }

      if (returnCached && !cachedRuntimeVersion.equals(runtimeVersion)) {
        log.info("app runtime update from " + cachedRuntimeVersion + " to "
            + runtimeVersion + " detected. discarding cached version.");
      }

      // replace possible existing runtime
      runtimeMap.put(runtimeHash, runtime);

    }

    System.gc();

    return runtimeMap.get(runtimeHash);
  }

  protected static void disposeRuntime(String key) {
    runtimeMap.remove(key);
    log.info("disposing app runtime for id " + key);
  }

}
