/**
 * The inspection document that a service answers with: the project root and the service API (root
 * and version) that serves it.
 */
@XmlSchema(namespace = "http://www.zendemex.de/inspection", elementFormDefault = XmlNsForm.QUALIFIED)
package de.zendemex.mtide.service.inspection;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
