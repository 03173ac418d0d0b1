/*
 * JAXB binding for SDKType: repeated Argument strings, a required version, an optional startup URI
 * and an optional architecture attribute.
 */
package de.zendemex.mtide.artifact.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SDKType", propOrder = { "arguments" })
public class SDK {

    // Arguments keep their document order as list order; the list is created on first access.
    @XmlElement(name = "Argument")
    protected List<String> arguments;
    @XmlAttribute(name = "version", required = true)
    protected String version;
    @XmlAttribute(name = "startup")
    @XmlSchemaType(name = "anyURI")
    protected String startup;
    @XmlAttribute(name = "architecture")
    protected String architecture;

    public List<String> getArguments() {
        if (arguments == null) {
            arguments = new ArrayList<String>();
        }
        return this.arguments;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getStartup() {
        return startup;
    }

    public void setStartup(String value) {
        this.startup = value;
    }

    // Returns MTSDK when the attribute is absent, but the field stays null, so marshalling an
    // object that was read without this attribute still omits it unless setArchitecture is called.
    public String getArchitecture() {
        if (architecture == null) {
            return "MTSDK";
        } else {
            return architecture;
        }
    }

    public void setArchitecture(String value) {
        this.architecture = value;
    }

}
