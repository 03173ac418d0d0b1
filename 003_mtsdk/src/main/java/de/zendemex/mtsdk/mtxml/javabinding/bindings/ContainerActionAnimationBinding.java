/*
 * Reads and writes the sub-actions of an Action: parsing turns one element's href,
 * nonInterruptible and duration attributes into an animation on the parent Action, and generation
 * writes one element per sub-action.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtos.Action;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlGenerator;
import de.zendemex.mtsdk.mtxml.javabinding.MtObjectFactory;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;
import de.zendemex.mtsdk.mtxml.util.TextValueInterpretation;

import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ContainerActionAnimationBinding implements MtXmlJavaBinding, MtObjectFactory<Action.Animation> {

    @Override
    public void parseXmlNode(MtXmlParserSession parserSession, MtObject parentMtO, Node xmlNode) {
        // Each attribute's text is converted by TextValueInterpretation to a string, boolean or
        // integer before addAnimation receives the three values.
        NamedNodeMap attributes = xmlNode.getAttributes();
        
        ( (Action) parentMtO ).addAnimation(
                                            TextValueInterpretation.getNodesValue(attributes.getNamedItem("href"),
                                                                   TextValueInterpretation.STRING),
                                            TextValueInterpretation.getNodesValue(attributes.getNamedItem("nonInterruptible"),
                                                                    TextValueInterpretation.BOOLEAN),
                                            TextValueInterpretation.getNodesValue(attributes.getNamedItem("duration"),
                                                                    TextValueInterpretation.INTEGER) );
    }

    @Override
    public void generateXml(MtXmlGeneratorSession generatorSession, MtObject parentMtO, Element parentXmlElement) {
        Action a = (Action) parentMtO;
        for (Action.SubAction sa : a.getSubActions()) {
            // The element name is looked up by MtXml for the sub-action and lower-cased with
            // Locale.ENGLISH, so the result does not depend on the default locale.
            String name = MtXml.getElementNameByMtObject(sa).toLowerCase(Locale.ENGLISH);
            Element xmlElement = MtXmlGenerator.createMtXmlElement(parentXmlElement.getOwnerDocument(), name);
            // href is written for every sub-action; the other attributes only for
            // Action.Animation.
            MtXmlGenerator.setXmlAttribute(xmlElement, "href", sa.getHref());
            if (sa instanceof Action.Animation) {
                Action.Animation animation = (Action.Animation) sa;
                
                // nonInterruptible is always written, while duration is written only when the
                // animation reports it as set.
                MtXmlGenerator.setXmlAttribute(xmlElement, "nonInterruptible", Boolean.toString(animation.isNonInterruptible()));
                if (animation.isDurationSet()) {
                    MtXmlGenerator.setXmlAttribute(xmlElement, "duration", Integer.toString(animation.getDuration()));
                }
            }
            // Elements are appended in the order getSubActions returns them.
            parentXmlElement.appendChild(xmlElement);
        }
    }
    
    @Override
    public MtObjectFactory<Action.Animation> getMtObjectFactory() {
        return this;
    }

    @Override
    public Class<Action.Animation> getMtObjectClass() {
        return Action.Animation.class;
    }

    @Override
    public Action.Animation createMtObjectInstance() {
        // Returns a new Action.Animation on each call.
        return new Action.Animation();
    }
}
