package de.zendemex.mtide.service.inspection;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The version of the service API: V_0_BUNDELED_RUNTIME is the runtime bundled with the service.
 */
@XmlType(name = "ServiceAPIVersionType")
@XmlEnum
public enum ServiceAPIVersion {

  V_0_BUNDELED_RUNTIME;

  public String value() {
    return name();
  }

  public static ServiceAPIVersion fromValue(String v) {
    return valueOf(v);
  }

}
