package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Denotes an executable compile description:
 *     - Source: the java source for this application. @fromDir is the optional source
 *             directory, @toDir is the path (relative to the template) to which the files are copied.
 *     - ProjectData: the location where the dump of the complete project will be stored. The dump will
 *             contain the complete model, and data adapter.
 *     - Media: If supplied, it denotes the path (relative to the template) to which all
 *             media-description entries will be copied. 
 *           
 * 		  
 * <p>Java class for ExecCompileType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ExecCompileType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Source"/>
 *         &lt;element ref="{}ProjectData"/>
 *         &lt;element ref="{}Media"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExecCompileType", propOrder = {
    "source",
    "projectData",
    "media"
})
public class ExecCompileDescription {

    // Source, ProjectData and Media are all required, in this order. propOrder mirrors the schema
    // sequence, and reordering it changes the XML written.
    @XmlElement(name = "Source", required = true)
    protected Source source;
    @XmlElement(name = "ProjectData", required = true)
    protected ProjectData projectData;
    // The Media element itself is required. Only its toDir attribute is optional, so "not
    // supplied" means an empty Media element.
    @XmlElement(name = "Media", required = true)
    protected Media media;

    /**
     * Gets the value of the source property.
     * 
     * @return possible object is {@link Source }
     * 
     */
    public Source getSource() {
        return source;
    }

    /**
     * Sets the value of the source property.
     * 
     * @param value allowed object is {@link Source }
     * 
     */
    public void setSource(Source value) {
        // Nested Source is unrelated to javax.xml.transform.Source. Refer to it as
        // ExecCompileDescription.Source where both are in scope.
        this.source = value;
    }

    /**
     * Gets the value of the projectData property.
     * 
     * @return possible object is {@link ProjectData }
     * 
     */
    public ProjectData getProjectData() {
        return projectData;
    }

    /**
     * Sets the value of the projectData property.
     * 
     * @param value allowed object is {@link ProjectData }
     * 
     */
    public void setProjectData(ProjectData value) {
        this.projectData = value;
    }

    /**
     * Gets the value of the media property.
     * 
     * @return possible object is {@link Media }
     * 
     */
    public Media getMedia() {
        return media;
    }

    /**
     * Sets the value of the media property.
     * 
     * @param value allowed object is {@link Media }
     * 
     */
    public void setMedia(Media value) {
        this.media = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="toDir" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Media {

        /**
         * Optional. The value is null when absent, and no media target directory is then given.
         */
        @XmlAttribute(name = "toDir")
        @XmlSchemaType(name = "anyURI")
        protected String toDir;

        /**
         * Gets the value of the toDir property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getToDir() {
            return toDir;
        }

        /**
         * Sets the value of the toDir property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setToDir(String value) {
            this.toDir = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="to" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ProjectData {

        /**
         * Optional. The value is null when absent; it is kept as raw anyURI text.
         */
        @XmlAttribute(name = "to")
        @XmlSchemaType(name = "anyURI")
        protected String to;

        /**
         * Gets the value of the to property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getTo() {
            return to;
        }

        /**
         * Sets the value of the to property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setTo(String value) {
            this.to = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="fromDir" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
     *       &lt;attribute name="toDir" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Source {

        /**
         * Both attributes are optional and null when absent. The class name "" marks an anonymous
         * type that only occurs inside Compile.
         */
        @XmlAttribute(name = "fromDir")
        @XmlSchemaType(name = "anyURI")
        protected String fromDir;
        /**
         * Per the class description, this path is relative to the template.
         */
        @XmlAttribute(name = "toDir")
        @XmlSchemaType(name = "anyURI")
        protected String toDir;

        /**
         * Gets the value of the fromDir property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getFromDir() {
            return fromDir;
        }

        /**
         * Sets the value of the fromDir property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setFromDir(String value) {
            this.fromDir = value;
        }

        /**
         * Gets the value of the toDir property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getToDir() {
            return toDir;
        }

        /**
         * Sets the value of the toDir property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setToDir(String value) {
            this.toDir = value;
        }

    }

}
