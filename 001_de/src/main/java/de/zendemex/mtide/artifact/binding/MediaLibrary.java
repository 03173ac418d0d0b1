/*
 * JAXB binding for MediaLibraryType: a list of File elements, each a MediaFile, which
 * ArtifactUtility.libraryContainsSource searches by src.
 */
package de.zendemex.mtide.artifact.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MediaLibraryType", propOrder = { "mediaFiles" })
public class MediaLibrary {

    @XmlElement(name = "File")
    protected List<MediaFile> mediaFiles;

    // The list is created on first call and returned live, so adding to it is how files are added
    // to the library.
    public List<MediaFile> getMediaFiles() {
        if (mediaFiles == null) {
            mediaFiles = new ArrayList<MediaFile>();
        }
        return this.mediaFiles;
    }

}
