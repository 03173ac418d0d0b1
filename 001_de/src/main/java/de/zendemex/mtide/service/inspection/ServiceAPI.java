/*
 * Binds the ServiceAPI element of an inspection document, with its root attribute and its version.
 * Both are marked required, and JAXB fills them straight through the fields.
 */
package de.zendemex.mtide.service.inspection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceAPIType")
public class ServiceAPI {

  @XmlAttribute(name = "root", required = true)
  protected String root;
  /**
   * The attribute text is the name of a ServiceAPIVersion constant, as that enum's value() and
   * fromValue() show.
   */
  @XmlAttribute(name = "version", required = true)
  protected ServiceAPIVersion version;

  public String getRoot() {
    return root;
  }

  public void setRoot(String value) {
    this.root = value;
  }

  public ServiceAPIVersion getVersion() {
    return version;
  }

  public void setVersion(ServiceAPIVersion value) {
    this.version = value;
  }

}
