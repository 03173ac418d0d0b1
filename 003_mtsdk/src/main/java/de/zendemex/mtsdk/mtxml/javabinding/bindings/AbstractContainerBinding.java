/*
 * Parses a group element into a new container: the subclass's factory creates it, the parser
 * session fills it from the node using the container schema element, and the session then
 * registers it under its parentId.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.javabinding.MtObjectFactory;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Super class of binding that is capable of parsing a group element into a container of the MT scene graph.
 */
public abstract class  AbstractContainerBinding<MTCONTAINER extends MtContainer> implements MtXmlJavaBinding, MtObjectFactory<MTCONTAINER> {
    
    final MtXmlSchemaElement containerSchemaElement;
    
    public AbstractContainerBinding(MtXmlSchemaElement containerSchemaElement) {
        this.containerSchemaElement = containerSchemaElement;
    }

    @Override
    public void parseXmlNode(MtXmlParserSession parserSession, MtObject parentMto, Node xmlNode) {
        MtContainer container = createMtObjectInstance();
        
        // Setup happens before registration, so the container is already filled in when the
        // session links it to its parent.
        parserSession.setupMtObjectFromNode(container, containerSchemaElement, xmlNode);
        NamedNodeMap attributes = xmlNode.getAttributes();
        // Nodes without attributes, or without a parentId attribute, are registered with an empty
        // parent id.
        Node parentIdNode = attributes != null ? attributes.getNamedItem("parentId") : null;
        String parentId = parentIdNode != null ? parentIdNode.getNodeValue() : "";
        
        parserSession.registerContainerAndSetParent(container, parentId);
    }

    @Override
    public void generateXml(MtXmlGeneratorSession generatorSession, MtObject parentMto, Element parentXmlElement) {
    }

    @Override
    public MtObjectFactory<MTCONTAINER> getMtObjectFactory() {
        // The binding is its own factory; createMtObjectInstance comes from the subclass.
        return this;
    }
}
