/*
 * Reports launcher events for an app to a project-management HTTP service and adopts the artifact
 * it returns. send builds a URL carrying the configured uuid and name, the event and the project
 * id, then POSTs the app's artifact binding as XML. On HTTP 200 it passes the response to
 * writeReturnedArtifact, which replaces the app's artifact and writes it to its file. Each failing
 * step logs to the LogSink and returns, leaving the app's artifact unchanged.
 */
package de.zendemex.mtide.launcher.pm;

import de.zendemex.mtide.artifact.Artifact;
import de.zendemex.mtide.artifact.ArtifactException;
import de.zendemex.mtide.artifact.ArtifactFactory;
import de.zendemex.mtide.artifact.binding.Property;
import de.zendemex.mtide.launcher.LogSink;
import de.zendemex.mtide.launcher.components.App;
import de.zendemex.mtide.launcher.components.Config;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

public class ContactProjectManagement {

  public static enum Event {
    IMPORT,
    BEFORE_UPDATE,
    UPDATE_SUCCESSFUL,
  }

  private static final String PROJECT_MANAGEMENT_API_ENDPOINT = "https://pm-service.example/projectmanagement/launcherapi";

  String apiEndpoint;

  private Config config;

  public ContactProjectManagement(Config config) {
    this.config = config;
    // The mtlauncher.pm.url system property, when set, replaces the default endpoint.
    this.apiEndpoint = System.getProperty("mtlauncher.pm.url", PROJECT_MANAGEMENT_API_ENDPOINT);
  }

  /**
   * Sends the artifact to the project management.
   */
  public void send(Event event, App app, LogSink logging) {

    // dont contact PM when the app runs with the local context
    for (Property p : app.getArtifact().getContext().getProperties()) {
      // Any context property naming the local context class skips the whole exchange.
      if (p.getKey().equals("jnlp.mtide.context.class") &&
          p.getValue().equals("de.zendemex.mtide.context.LocalContext")) {
        logging.put("Do not contact server because jnlp.mtide.context.class=de.zendemex.mtide.context.LocalContext");
        return;
      }
    }

    URL url;
    try {
      // createUrl throws IllegalStateException when uuid or name is missing from the config; only
      // MalformedURLException is caught here, so that case reaches the caller.
      url = createUrl(event, app);
    } catch (MalformedURLException e) {
      logging.put(e);
      return;
    }

    logging.put("Sending event \"" + event + "\" to " + url + "\n");
    HttpURLConnection connection;

    try {
      connection = createConnection(logging, url);
    } catch (IOException e) {
      logging.put(e);
      return;
    }

    try {
      // write binding
      ArtifactFactory.storeArtifactData(app.getArtifact().getBinding(), connection
        .getOutputStream());
      // Closing the request body completes the POST before the response is read.
      connection.getOutputStream().close();
    } catch (ArtifactException e) {
      logging.put("Following exception occured while connectiong to: " + connection.getURL()
          + "\n");
      logging.put(e);
      return;
    } catch (IOException e) {
      logging.put("Following exception occured while connectiong to: " + connection.getURL()
          + "\n");
      logging.put(e);
      return;
    }

    try {
      int responseCode = connection.getResponseCode();
      // Only 200 counts as success; any other code, including other 2xx codes, is logged and the
      // response body is not read.
      if (HttpURLConnection.HTTP_OK != responseCode) {
        logging.put("Got error response code \"" + responseCode + "\" while sending event "
            + " \"" + event + "\" to " + connection.getURL() + "\n");
        return;
      }
    } catch (IOException e) {
      logging.put("The following exception occured while connecting to: " + connection.getURL()
          + "\n");
      logging.put(e);
      e.printStackTrace();
      return;
    }

    writeReturnedArtifact(app, logging, connection);
  }

  private void writeReturnedArtifact(App app, LogSink logging, HttpURLConnection connection) {
    Artifact artifact;
    try {
      // construct a new artifact object from the data coming from the PM,
      // keeping the location of the current artifact.
      artifact = new Artifact(ArtifactFactory.loadArtifactData(connection.getInputStream()), app
        .getArtifact().getLocation());
    } catch (ArtifactException e) {
      logging.put("The following exception occured while loading artifact from: "
          + connection.getURL() + "\n");
      logging.put(e);
      return;
    } catch (IOException e) {
      logging.put("The following exception occured while loading artifact from: "
          + connection.getURL() + "\n");
      logging.put(e);
      return;
    }
    // set to the app and write to disk
    app.setArtifact(artifact);
    artifact.writeToArtifactFile();
  }

  private HttpURLConnection createConnection(LogSink logging, URL url) throws IOException {
    // setup connection
    HttpURLConnection connection = null;
    connection = (HttpURLConnection) url.openConnection();
    try {
      connection.setRequestMethod("POST");
    } catch (ProtocolException e) {
      new RuntimeException(e);
    }
    // The no-cache headers together with setUseCaches(false) keep the request from being answered
    // from a cache.
    connection.addRequestProperty("Cache-Control", "no-cache,max-age=0");
    connection.addRequestProperty("Pragma", "no-cache");
    connection.addRequestProperty("Content-Type", "text/xml; charset=utf-8");
    connection.setUseCaches(false);
    // Output must be enabled for getOutputStream to accept the request body.
    connection.setDoOutput(true);
    connection.setDoInput(true);

    return connection;
  }

  private URL createUrl(Event event, App app) throws MalformedURLException {
    // The uuid and name are read from the config on every call, so changes there apply to the next
    // event sent.
    String uuid = config.loadString("uuid", null);
    if (null == uuid) {
      throw new IllegalStateException("Launcher uuid not set in config.");
    }

    String name = config.loadString("name", null);
    if (null == name) {
      throw new IllegalStateException("Launcher name not set in config.");
    }

    try {
      // Encodes the name for a query string, e.g. My Launcher becomes My+Launcher; the uuid and
      // project id are inserted unencoded.
      name = URLEncoder.encode(name, "utf-8");
    } catch (UnsupportedEncodingException e) {
      new RuntimeException(e);
    }

    // The event appears by its constant name, e.g. event=UPDATE_SUCCESSFUL.
    URL url =
        new URL(apiEndpoint + "?uuid=" + uuid + "&name=" + name + "&event=" + event
            + "&projectId=" + app.getArtifact().getProjectId());

    return url;
  }
}
