/*
 * JAXB binding for the root artifact type. It ties together the scene path, localized infos, the
 * context with media library and resources, the content provider, SDK settings, navigation trees
 * and selectable options. ObjectFactory.createMTArtifact(MTArtifact) wraps an instance as the
 * MTArtifact root element for marshalling. Child elements are written in propOrder sequence, and
 * guid and artifactversion are attributes on the root element.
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
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MTArtifactType", propOrder = { "name", "projectId", "origin", "date", "version", "scene", "infos", "context", "contentProvider", "sdk", "navigation", "options" })
public class MTArtifact {

    @XmlElement(name = "Name", required = true)
    protected String name;
    @XmlElement(name = "ProjectId")
    protected String projectId;
    @XmlElement(name = "Origin")
    protected String origin;
    // Held as an XMLGregorianCalendar mapped to the dateTime schema type rather than as a Date, so
    // the written lexical form, including any time zone, can be kept.
    @XmlElement(name = "Date", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar date;
    // Boxed so that an absent element reads as null rather than 0; artifactversion is boxed the
    // same way.
    @XmlElement(name = "Version")
    protected Integer version;
    // Holds the scene's path attribute; required only marks the schema, so this can be null after
    // reading an incomplete document.
    @XmlElement(name = "Scene", required = true)
    protected Scene scene;
    @XmlElement(name = "Info")
    protected List<Info> infos;
    @XmlElement(name = "Context", required = true)
    protected ArtifactContext context;
    @XmlElement(name = "ContentProvider", required = true)
    protected ContentProvider contentProvider;
    @XmlElement(name = "SDK", required = true)
    protected SDK sdk;
    // Navigation and Options are optional and stay null when absent; Options is bound to
    // OptionsType from the options namespace.
    @XmlElement(name = "Navigation")
    protected Navigation navigation;
    @XmlElement(name = "Options")
    protected OptionsType options;
    // guid and artifactversion are attributes of the root element rather than child elements,
    // which is why they are absent from propOrder.
    @XmlAttribute(name = "guid")
    protected String guid;
    @XmlAttribute(name = "artifactversion")
    protected Integer artifactversion;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String value) {
        this.projectId = value;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String value) {
        this.origin = value;
    }

    public XMLGregorianCalendar getDate() {
        return date;
    }

    public void setDate(XMLGregorianCalendar value) {
        this.date = value;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer value) {
        this.version = value;
    }

    public Scene getScene() {
        return scene;
    }

    public void setScene(Scene value) {
        this.scene = value;
    }

    // There is no setter for infos; callers add Info objects to the returned list, which is
    // created empty on first access.
    public List<Info> getInfos() {
        if (infos == null) {
            infos = new ArrayList<Info>();
        }
        return this.infos;
    }

    public ArtifactContext getContext() {
        return context;
    }

    public void setContext(ArtifactContext value) {
        this.context = value;
    }

    public ContentProvider getContentProvider() {
        return contentProvider;
    }

    public void setContentProvider(ContentProvider value) {
        this.contentProvider = value;
    }

    // The getter and setter use the uppercase SDK spelling while the field is sdk; with field
    // access JAXB reads the field and does not use these method names.
    public SDK getSDK() {
        return sdk;
    }

    public void setSDK(SDK value) {
        this.sdk = value;
    }

    public Navigation getNavigation() {
        return navigation;
    }

    public void setNavigation(Navigation value) {
        this.navigation = value;
    }

    public OptionsType getOptions() {
        return options;
    }

    public void setOptions(OptionsType value) {
        this.options = value;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String value) {
        this.guid = value;
    }

    public Integer getArtifactversion() {
        return artifactversion;
    }

    public void setArtifactversion(Integer value) {
        this.artifactversion = value;
    }

}
