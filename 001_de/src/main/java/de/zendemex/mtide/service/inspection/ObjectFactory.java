/*
 * JAXB registry that creates the empty inspection types and declares the Inspection root element
 * in the inspection namespace.
 */
package de.zendemex.mtide.service.inspection;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

  private final static QName _Inspection_QNAME = new QName("http://www.zendemex.de/inspection", "Inspection");

  public Inspection createInspection() {
    return new Inspection();
  }

  public Project createProject() {
    return new Project();
  }

  public ServiceAPI createServiceAPI() {
    return new ServiceAPI();
  }

  @XmlElementDecl(namespace = "http://www.zendemex.de/inspection", name = "Inspection")
  public JAXBElement<Inspection> createInspection(Inspection value) {
    // The null scope makes this a global element, so an Inspection can be marshalled as a root
    // under that name.
    return new JAXBElement<Inspection>(_Inspection_QNAME, Inspection.class, null, value);
  }

}
