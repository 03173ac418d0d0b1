/*
 * Handles GET by building the inspection XML for the project whose template root the request's
 * parameters give and for the service base URL taken from this request, writing it to the
 * response.
 */
package de.zendemex.mtide.service;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers with the inspection document: the template root of the request's project and the root
 * and version of the services that serve it.
 */
public class InspectionServlet extends AbstractMTIDEServlet {

  private static final long serialVersionUID = 1L;

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    String projectRoot = ServiceMigration.getTemplateRoot(MTIDEServiceUtility.getParameterMap(request));
    // Without a template root the answer is 400 with a plain message, and no XML is written.
    if (projectRoot == null) {
      response.setContentType("text/html; charset=UTF-8");
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      response.getWriter().append("error no " + ServiceAPIConstants.KEY_LESSCMS_ROOT + " parameter in request").close();
      return;
    }
    String serviceRoot = request.getRequestURL().toString().replace("MTIDEInspection", "");
    response.setContentType("text/xml; charset=UTF-8");
    InspectionFactory.storeInspectionData(InspectionFactory.createInspection(projectRoot, serviceRoot),
        response.getWriter());
  }
}
