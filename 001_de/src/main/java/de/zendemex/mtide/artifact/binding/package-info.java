/**
 * Sets the artifact namespace as the default for this package's JAXB bindings, with elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://www.zendemex.de/artifact", elementFormDefault = XmlNsForm.QUALIFIED)
package de.zendemex.mtide.artifact.binding;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
