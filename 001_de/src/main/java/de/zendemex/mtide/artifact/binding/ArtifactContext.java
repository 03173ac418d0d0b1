/*
 * JAXB binding for the ContextType element of an artifact: optional Property entries, a required
 * MediaLibrary and optional Resources, written in that order as propOrder fixes.
 */
package de.zendemex.mtide.artifact.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContextType", propOrder = { "properties", "mediaLibrary", "resources" })
public class ArtifactContext {

    @XmlElement(name = "Property")
    protected List<Property> properties;
    @XmlElement(name = "MediaLibrary", required = true)
    protected MediaLibrary mediaLibrary;
    @XmlElement(name = "Resources")
    protected Resources resources;

    // Creates the list on first call and returns the live list; there is no setter, so adding to
    // this list is how properties get marshalled.
    public List<Property> getProperties() {
        if (properties == null) {
            properties = new ArrayList<Property>();
        }
        return this.properties;
    }

    // Can return null when the element was absent from the XML that was read, even though the
    // schema marks it required.
    public MediaLibrary getMediaLibrary() {
        return mediaLibrary;
    }

    public void setMediaLibrary(MediaLibrary value) {
        this.mediaLibrary = value;
    }

    public Resources getResources() {
        return resources;
    }

    public void setResources(Resources value) {
        this.resources = value;
    }

}
