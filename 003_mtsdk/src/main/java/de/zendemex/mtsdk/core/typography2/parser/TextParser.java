/*
 * Builds a Document tree of TextElements from an XML element tree, walking it depth-first inside
 * the constructor. Text is split into word atoms, whitespace and line-breakable markers.
 * Paragraph-like tags open PARAGRAPH elements, and style providers that accept a tag open STYLE
 * elements. currentElement is the insertion point: starting a paragraph or style moves it down
 * into the new child, and ending one moves it back to the parent, so starts and ends must pair.
 * Once the walk is done, bidirectional and sub/superscript analysis run over the whole document.
 */
package de.zendemex.mtsdk.core.typography2.parser;

import de.zendemex.mtsdk.core.scenegraph.model.MtFontProvider;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIResolver;
import de.zendemex.mtsdk.core.typography2.data.text.Document;
import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.parser.utils.Bidifier;
import de.zendemex.mtsdk.core.typography2.parser.utils.SubAndSuperscripter;
import de.zendemex.mtsdk.core.typography2.parser.xml.XmlElement;
import de.zendemex.mtsdk.core.typography2.style.StyleProvider;
import de.zendemex.mtsdk.mtos.TextStyle;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.logging.Logger;

public class TextParser {

     private static final Logger log = Logger.getLogger(TextParser.class.getName());

    private static final String WORD_SEPARATORS = " \t\n\r";
    /**
     * Higher priority sorts first, so those providers open outermost STYLE elements.
     */
    private static final Comparator<? super StyleProvider> STYLE_PROVIDER_COMPARATOR = new Comparator<StyleProvider>() {

        @Override
        public int compare(StyleProvider o1, StyleProvider o2) {
            return o2.getPriority() - o1.getPriority();
        }
    };

    private StyleProvider[] styles;

    String fontFamily;
    double fontSize;
    TextStyle.FontStyle fontStyle;
    TextStyle.FontWeight fontWeight;

    private MtFontProvider fontProvider;
    private MtURIResolver mtURIResolver;
    private String baseDirection;

    Document document = new Document();
    /**
     * This starts at the document root and moves down and back up through getParent as elements
     * open and close.
     */
    TextElement currentElement = document;
    /**
     * This stops a provider that is still valid from opening a second nested STYLE element while
     * its first one is open.
     */
    HashSet<StyleProvider> activeStyleProviders = new HashSet<StyleProvider>();

    StyleProvider[] styleProvider;

    public TextParser(XmlElement xml, StyleProvider[] styleProvider, MtFontProvider fontProvider, MtURIResolver mtURIResolver, String baseDirection) {

        // A null array becomes empty, so the style loops run zero times.
        this.styleProvider = styleProvider != null ? styleProvider : new StyleProvider[0];
        this.baseDirection = baseDirection;

        parse(xml);
    }


    private void parse(XmlElement xml) {

        // The caller's array is sorted in place. startStyles walks it forward and endStyles walks
        // it backward, so the innermost style closes first.
        prioritizeStyleProviders();

        XmlElement currentXml = xml;
        while (currentXml != null) {

            if (currentXml.getType() == XmlElement.Type.TAG) {
                handleTagStart(currentXml);
            } else if (currentXml.getType() == XmlElement.Type.TEXT) {
                handleText(currentXml);
            }

            // iterate also runs the end handling for every node whose subtree is finished.
            currentXml = iterate(currentXml);
        }

        Bidifier.analyze(document, baseDirection);
        SubAndSuperscripter.analyze(document);
    }

    private void handleText(XmlElement currentXml) {

        String text = currentXml.getText();
        if (text == null || text.isEmpty()) {
            return;
        }

        // start marks the first character of the word that has not been emitted yet.
        int start = 0, idx;

        for (idx = 0; idx < text.length(); idx++) {

            char c = text.charAt(idx);

            if (WORD_SEPARATORS.indexOf(c) != -1) {

                // For "a  b", the first space emits ATOM "a" and LINEBREAKABLE. Each space then
                // adds WHITESPACE and LINEBREAKABLE of its own, so runs are not collapsed. Only
                // the final "b", added after the loop, gets no trailing LINEBREAKABLE.
                if (start < idx) {
                    currentElement.addChild(new TextElement(TextElement.Type.ATOM, text.substring(start, idx)));
                    currentElement.addChild(new TextElement(TextElement.Type.LINEBREAKABLE));
                }

                currentElement.addChild(new TextElement(TextElement.Type.WHITESPACE));
                currentElement.addChild(new TextElement(TextElement.Type.LINEBREAKABLE));
                start = idx + 1;
            } else if (!Character.isLetter(c)) {
            }
        }

        // at the end a last word is copied
        if (start < idx) {
            currentElement.addChild(new TextElement(TextElement.Type.ATOM, text.substring(start, idx)));
        }
    }

    private void handleTagStart(XmlElement currentXml) {
        // Styles open before the tag, so a paragraph started by the tag sits inside the STYLE
        // element. handleTagEnd closes them in the reverse order.
        startStyles(currentXml);
        startTag(currentXml);
    }

    private void handleTagEnd(XmlElement currentXml) {
        endTag(currentXml);
        endStyles(currentXml);


    }

    // TAGS
    //------------------------------------------------------------------------------------------------------------------

    private void startTag(XmlElement currentXml) {

        String tag = currentXml.getText();

        // Nested lists such as ul containing li give nested PARAGRAPH elements.
        if ("p".equals(tag) || "ul".equals(tag) || "ol".equals(tag) || "li".equals(tag)) {
            currentElement = currentElement.addChild(new TextElement(TextElement.Type.PARAGRAPH));

        } else if ("br".equals(tag)) {
            // br and ws become leaf elements and do not move the insertion point.
            currentElement.addChild(new TextElement(TextElement.Type.LINEBREAK));

        } else if ("ws".equals(tag)) {
            currentElement.addChild(new TextElement(TextElement.Type.WHITESPACE));
        }
    }

    private void endTag(XmlElement currentXml) {

        String tag = currentXml.getText();

        // The type is checked because iterate also passes text nodes to handleTagEnd.
        if (currentXml.getType() == XmlElement.Type.TAG
                && ("p".equals(tag) || "ul".equals(tag) || "ol".equals(tag) || "li".equals(tag))) {
            currentElement = currentElement.getParent();
        }
    }

    // STYLE
    //------------------------------------------------------------------------------------------------------------------

    private void startStyles(XmlElement element) {

        // add style elements
        for (int i = 0; i < styleProvider.length; i++) {
            StyleProvider p = styleProvider[i];

            // isValid sees the tag element itself.
            if (p.isValid(element) && !activeStyleProviders.contains(p)) {
                activeStyleProviders.add(p);
                currentElement = currentElement.addChild(new TextElement(TextElement.Type.STYLE, p));
            }
        }
    }

    private void endStyles(XmlElement element) {

        // possibly remove active style providers
        for (int i = styleProvider.length - 1; i >= 0; i--) {
            StyleProvider p = styleProvider[i];
            // A provider stays active while it is still valid for the parent, so ending a child
            // does not close a style that its ancestor started. If some other element is on top,
            // the provider is still marked inactive, but the insertion point does not move.
            if (activeStyleProviders.contains(p) && !p.isValid(element.getParent())) {
                activeStyleProviders.remove(p);

                if (currentElement.type == TextElement.Type.STYLE && currentElement.data == p) {
                    currentElement = currentElement.getParent();
                } else {
                    log.severe("unable to end style");
                }
            }
        }
    }

    // ITERATOR
    //------------------------------------------------------------------------------------------------------------------

    private XmlElement iterate(XmlElement currentXml) {

        // The walk goes down into children before it visits siblings.
        if (currentXml.getFirstChild() != null) {
            return currentXml.getFirstChild();
        }

        // A childless tag still ends (below) before its sibling starts, so an empty <p/> closes.
        if (currentXml.getNextSibling() != null && currentXml.getType() == XmlElement.Type.TEXT) {
            return currentXml.getNextSibling();
        }

        // This climbs up the tree, ending each node whose subtree is finished, until a node with a
        // next sibling turns up. It returns null once the top node has been ended and has no
        // sibling.
        while (currentXml != null) {

            handleTagEnd(currentXml);

            if (currentXml.getNextSibling() != null) {
                return currentXml.getNextSibling();
            }
            currentXml = currentXml.getParent();
        }

        return null;
    }

    /**
     * The document is complete here because all parsing and analysis ran in the constructor.
     */
    public Document getDocument() {
        return document;
    }

    private void prioritizeStyleProviders() {
        Arrays.sort(styleProvider, STYLE_PROVIDER_COMPARATOR);
    }
}
