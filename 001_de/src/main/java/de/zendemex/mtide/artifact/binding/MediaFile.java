/*
 * JAXB binding for a File entry that pairs a required source URI with a required destination URI
 * and an optional timestamp; it is used by both MediaLibrary and Resources.
 */
package de.zendemex.mtide.artifact.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MediaFileType")
public class MediaFile {

    @XmlAttribute(name = "src", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String src;
    @XmlAttribute(name = "dst", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String dst;
    /**
     * Boxed so that an absent attribute stays null and is not written back.
     */
    @XmlAttribute(name = "timestamp")
    protected Long timestamp;

    public String getSrc() {
        return src;
    }

    public void setSrc(String value) {
        this.src = value;
    }

    public String getDst() {
        return dst;
    }

    public void setDst(String value) {
        this.dst = value;
    }

    /**
     * Maps a missing timestamp to -1, which callers can tell apart from real times only if those
     * are never negative; this getter returns a primitive long while the setter takes a Long.
     */
    public long getTimestamp() {
        if (timestamp == null) {
            return -1;
        } else {
            return timestamp;
        }
    }

    public void setTimestamp(Long value) {
        this.timestamp = value;
    }

}
