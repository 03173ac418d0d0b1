package de.zendemex.mtide.service;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the web service that the last part of the path names: MTIDEExport is EXPORT, MTIDEStatus
 * STATUS, and so on (the ids of WebServiceFactory). It runs in the app runtime of the request's
 * project, the appRuntime.jar below the template root; a project without one is redirected to the
 * bundled services (mtide-v0-bundled).
 */
public class MTIDEServlet extends AbstractMTIDEServlet {

  private static final long serialVersionUID = 1L;

  /**
   * The service id in the path: "/MTIDEStatus" gives STATUS.
   */
  static String serviceId(HttpServletRequest request) {
    String path = request.getPathInfo() == null ? "" : request.getPathInfo();
    return path.substring(path.lastIndexOf('/') + 1).replaceFirst("^MTIDE", "").toUpperCase(Locale.ENGLISH);
  }

  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    if (ServiceMigration.checkForServiceMigration(request, response)) {
      return;
    }
    AppRuntimeFactory.createAppRuntime(request, true).invokeService(serviceId(request), request, response);
  }
}
