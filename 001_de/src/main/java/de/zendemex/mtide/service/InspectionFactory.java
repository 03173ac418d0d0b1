/*
 * Builds and serializes an XML inspection document describing a project root and the root of its
 * bundled service API. The static block prepares the XSD schema, the JAXB context for the
 * inspection package and an ObjectFactory once. If any step throws, the error is only logged and
 * the fields stay null, so createInspection then fails with NullPointerException and
 * storeInspectionData with a ServletException.
 */
package de.zendemex.mtide.service;

import de.zendemex.mtide.service.inspection.Inspection;
import de.zendemex.mtide.service.inspection.ObjectFactory;
import de.zendemex.mtide.service.inspection.Project;
import de.zendemex.mtide.service.inspection.ServiceAPI;
import de.zendemex.mtide.service.inspection.ServiceAPIVersion;

import java.io.Writer;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

/** 
 * @ingroup Service
 * 
 */
public class InspectionFactory {

  private static Logger log = Logger.getLogger(InspectionFactory.class.getName());

  
  private static Schema schema = null;
  
  private static ObjectFactory objectFactory = null;
  
  private static JAXBContext jaxbContex = null;
  
  
  static {

    try {
      SchemaFactory factory =
        SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
      // inspection.xsd is resolved relative to this class's package on the classpath.
      Source schemaSource = new StreamSource(InspectionFactory.class.getResourceAsStream("inspection.xsd"));
      schema = factory.newSchema(schemaSource);
      
      ClassLoader parentLoader = InspectionFactory.class.getClassLoader();
      jaxbContex = JAXBContext.newInstance("de.zendemex.mtide.service.inspection", parentLoader);
      
      objectFactory = new ObjectFactory();
      
    } catch (Exception e) {
      log.severe(e.getMessage());
    }

  }
  
  public static Inspection createInspection(String projectRoot, String serviceRoot) {
    Inspection result = objectFactory.createInspection();

    ServiceAPI api = objectFactory.createServiceAPI();

    api.setRoot(serviceRoot);
    // The API version is always the bundled-runtime one, whatever roots are passed.
    api.setVersion(ServiceAPIVersion.V_0_BUNDELED_RUNTIME);

    Project project = objectFactory.createProject();
    project.setRoot(projectRoot);

    project.setServiceAPI(api);
    result.setProject(project);
    
    return result;
  }
  public static void storeInspectionData(Inspection inspection, Writer out) throws ServletException {
    try {
      
      Marshaller m = jaxbContex.createMarshaller();
      m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      // Adds an xml-stylesheet processing instruction pointing to inspection.xsl. The header
      // property is implementation specific, so the second property name is tried when the first
      // is rejected; if both fail, the output is written without the instruction.
      try {
        m.setProperty("com.sun.xml.internal.bind.xmlHeaders", "<?xml-stylesheet type=\"text/xsl\" href=\"inspection.xsl\"?>\n");
      } catch (Exception e) {
        try {
          m.setProperty("com.sun.xml.bind.xmlHeaders", "<?xml-stylesheet type=\"text/xsl\" href=\"inspection.xsl\"?>\n");
        } catch (Exception e1) {
          log.warning("could not set stylesheet for inspection xml");
          e.printStackTrace();
          e1.printStackTrace();
        }
      }
      // With a schema set, marshalling validates the tree and fails if it does not match
      // inspection.xsd.
      m.setSchema(schema);
      
  
      
      ObjectFactory factory = new ObjectFactory();
      // The inspection is wrapped in the element produced by the ObjectFactory so it is marshalled
      // under its root element name.
      JAXBElement<Inspection> root = factory.createInspection(inspection);
      m.marshal(root, out);
  
    } catch (Throwable t) {
      t.printStackTrace();
      throw new ServletException(t);
    }
  }
}
