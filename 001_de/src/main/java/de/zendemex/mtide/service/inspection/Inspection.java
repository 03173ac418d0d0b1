/*
 * JAXB-bound inspection document holding one required Project element; fields are bound directly
 * and the class has no root element annotation, so ObjectFactory's JAXBElement wrapper names it as
 * the Inspection root.
 */
package de.zendemex.mtide.service.inspection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InspectionType", propOrder = { "project" })
public class Inspection {

  @XmlElement(name = "Project", required = true)
  protected Project project;

  public Project getProject() {
    return project;
  }

  public void setProject(Project value) {
    this.project = value;
  }

}
