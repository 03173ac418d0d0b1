/*
 * JAXB binding for Resources: a list of File elements of the same MediaFile type the media library
 * uses, so each entry also carries src, dst and an optional timestamp.
 */
package de.zendemex.mtide.artifact.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Resources", propOrder = { "resourceFiles" })
public class Resources {

    @XmlElement(name = "File")
    protected List<MediaFile> resourceFiles;

    // Created on first call; adding to the returned list is how resources are added.
    public List<MediaFile> getResourceFiles() {
        if (resourceFiles == null) {
            resourceFiles = new ArrayList<MediaFile>();
        }
        return this.resourceFiles;
    }

}
