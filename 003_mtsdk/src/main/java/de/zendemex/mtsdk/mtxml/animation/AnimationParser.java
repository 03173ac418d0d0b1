/*
 * Turns the XML children of an animation element into sub-animations of an Animation. The
 * class-level hook recurses one nesting level deeper into the child nodes. Each child handled as a
 * property must be named script, and its three optional reference attributes become an
 * AnimationScriptRef; any other child name throws.
 */
package de.zendemex.mtsdk.mtxml.animation;

import de.zendemex.mtsdk.mtos.Animation;
import de.zendemex.mtsdk.mtxml.AbstractParserExtension;
import de.zendemex.mtsdk.mtxml.MtXmlParser;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AnimationParser extends AbstractParserExtension<Animation> {

    @Override
    protected void parseClass(MtXmlParserSession parserSession, Animation ret,
            Element node, int nestingDepth) {
        this.parseNodeChildren(parserSession, ret, node, nestingDepth + 1);
    }

    @Override
    protected void parseProperty(MtXmlParserSession parserSession, Animation ret,
            Element childNode, int nestingDepth) {
        String name = MtXmlParser.getNodeName(childNode);
        NamedNodeMap attributes = childNode.getAttributes();
        if ("script".equals(name)) {
            ret.addSubAnimation(new AnimationScriptRef(getAttributeOrNullIfAbsent(attributes, "initRef"),
                                                       getAttributeOrNullIfAbsent(attributes, "animRef"),
                                                       getAttributeOrNullIfAbsent(attributes, "finishRef")));
        } else {
            throw new UnsupportedOperationException("Reflective animation definitions have been removed");
        }
    }

    /**
     * A missing attribute yields null rather than an empty string, so AnimationScriptRef sees an
     * absent reference and skips that step.
     */
    private String getAttributeOrNullIfAbsent(NamedNodeMap attributes, String name) {
        Node attribute = attributes.getNamedItem(name);
        return attribute != null ? attribute.getTextContent() : null;
    }

}
