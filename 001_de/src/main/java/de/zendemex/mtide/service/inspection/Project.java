/*
 * Binds the inspection document's project element through JAXB field access: the required root
 * attribute and one nested ServiceAPI element, which JAXB reads and writes straight through the
 * fields.
 */
package de.zendemex.mtide.service.inspection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProjectType", propOrder = { "serviceAPI" })
public class Project {

  // The only element in the type's propOrder, so it is the element content; root is an attribute
  // and sits outside that order.
  @XmlElement(name = "ServiceAPI", required = true)
  protected ServiceAPI serviceAPI;
  @XmlAttribute(name = "root", required = true)
  protected String root;

  public ServiceAPI getServiceAPI() {
    return serviceAPI;
  }

  public void setServiceAPI(ServiceAPI value) {
    this.serviceAPI = value;
  }

  public String getRoot() {
    return root;
  }

  public void setRoot(String value) {
    this.root = value;
  }

}
