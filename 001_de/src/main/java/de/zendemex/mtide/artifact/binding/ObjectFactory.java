/*
 * JAXB registry for the binding package. It has one no-argument create method per bound class,
 * including the nested OptionsType.Selections and Navigation.Tree. It also has two element
 * factories that wrap an MTArtifact or an OptionsType in a JAXBElement carrying a root element
 * name. A JAXBContext built for this package uses the registry to learn which classes and global
 * elements exist, and a bare MTArtifact is marshalled as a document through the wrapped form.
 */
package de.zendemex.mtide.artifact.binding;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified names for the two global elements: the artifact root and the options element
     * belong to separate namespaces, and the options namespace is the same one the option types
     * declare.
     */
    private final static QName _MTArtifact_QNAME = new QName("http://www.zendemex.de/artifact", "MTArtifact");
    private final static QName _Options_QNAME = new QName("http://www.zendemex.de/options", "options");


    public OptionsType createOptionsType() {
        return new OptionsType();
    }

    public Navigation createNavigation() {
        return new Navigation();
    }

    /**
     * Overloaded with createMTArtifact(MTArtifact): this form returns a bare bean, and the other
     * returns its root-element wrapper.
     */
    public MTArtifact createMTArtifact() {
        return new MTArtifact();
    }

    public Scene createScene() {
        return new Scene();
    }

    public ArtifactContext createArtifactContext() {
        return new ArtifactContext();
    }

    public MediaLibrary createMediaLibrary() {
        return new MediaLibrary();
    }

    public SDK createSDK() {
        return new SDK();
    }

    public Property createProperty() {
        return new Property();
    }

    public InfoTranslation createInfoTranslation() {
        return new InfoTranslation();
    }

    public ContentProvider createContentProvider() {
        return new ContentProvider();
    }

    public Resources createResources() {
        return new Resources();
    }

    public Info createInfo() {
        return new Info();
    }

    public MediaFile createMediaFile() {
        return new MediaFile();
    }

    public ValueType createValueType() {
        return new ValueType();
    }

    public SelectionType createSelectionType() {
        return new SelectionType();
    }

    public LangString createLangString() {
        return new LangString();
    }

    public OptionType createOptionType() {
        return new OptionType();
    }

    public OptionsType.Selections createOptionsTypeSelections() {
        return new OptionsType.Selections();
    }

    public Navigation.Tree createNavigationTree() {
        return new Navigation.Tree();
    }

    /**
     * The scope argument of null marks a global element, so the wrapper can be marshalled as a
     * document root.
     */
    @XmlElementDecl(namespace = "http://www.zendemex.de/artifact", name = "MTArtifact")
    public JAXBElement<MTArtifact> createMTArtifact(MTArtifact value) {
        return new JAXBElement<MTArtifact>(_MTArtifact_QNAME, MTArtifact.class, null, value);
    }

    /**
     * Declares options as its own global element, so an OptionsType can be marshalled on its own
     * outside an artifact.
     */
    @XmlElementDecl(namespace = "http://www.zendemex.de/options", name = "options")
    public JAXBElement<OptionsType> createOptions(OptionsType value) {
        return new JAXBElement<OptionsType>(_Options_QNAME, OptionsType.class, null, value);
    }

}
