/**
 * Places every JAXB binding in this package in one namespace with qualified elements.
 */
@XmlSchema(namespace = "http://www.zendemex.de/mttemplate", elementFormDefault = XmlNsForm.QUALIFIED)
package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
