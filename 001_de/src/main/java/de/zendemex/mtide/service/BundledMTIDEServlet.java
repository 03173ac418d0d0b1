package de.zendemex.mtide.service;

import de.zendemex.mtide.webservice.WebServiceException;
import de.zendemex.mtide.webservice.WebServiceFactory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the web service that the last part of the path names (see MTIDEServlet) with the
 * services bundled with this application.
 */
public class BundledMTIDEServlet extends AbstractMTIDEServlet {

  private static final long serialVersionUID = 1L;

  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    try {
      WebServiceFactory.createWebService(MTIDEServlet.serviceId(request)).service(request, response);
    } catch (WebServiceException e) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
    }
  }
}
