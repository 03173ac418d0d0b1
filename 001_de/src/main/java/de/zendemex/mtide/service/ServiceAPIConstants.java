/*
 * Names of the request parameters read by the service layer, and the two service path names
 * swapped when redirecting to the bundled-runtime service.
 */
package de.zendemex.mtide.service;

/** 
 * @ingroup Service
 * 
 */
public class ServiceAPIConstants {

  public static final String KEY_CONTEXT_PROJECT_ID = "jnlp.mtide.context.projectid";
  public static final String KEY_LESSCMS_ROOT = "jnlp.lesscms.root";
  public static final String KEY_LESSCMS_TEMPLATE = "jnlp.lesscms.template";

  public static final String SERVICE_NAME_V0 = "mtide-v0-bundled";
  public static final String SERVICE_NAME_V1 = "mtide";

}
