/*
 * Represents one markup element: a name, attributes parsed from the tag's text, and links into a
 * tree of parent, children and siblings. The string constructor runs a small state machine over
 * text such as div class="a b" id=x and fills in the name and attributes. addChild appends a node
 * to a parent's child list and sets the parent and sibling links that CssSelector follows. A node
 * made with the empty constructor has no name until setName is called.
 */
package de.zendemex.mtsdk.core.typography.markup;

import java.util.Arrays;

public class HtmlTag implements Tag {

    private String name; 
    private Tag.Attribute[] attributes;
    
    // building tree
    private HtmlTag parent;
    private HtmlTag firstChild;
    private HtmlTag lastChild;
    private HtmlTag prevSibling;
    private HtmlTag nextSibling;

    public HtmlTag() { 
    }
    
    public HtmlTag(String tag) {
        // Starting in TAGNAME at index 0 means the name begins at the first character; a leading
        // space therefore gives an empty name, and the rest is read as attributes.
        ParsingState state = ParsingState.TAGNAME;
        int start = 0;
        String attrName = null;
        String attrValue = null;
        boolean isQuoted = false;
        char quoteChar = 0;
        char c;
        
        for (int i = 0; i < tag.length(); i++) {
            c = tag.charAt(i);
            switch (c) {
                // A space ends an unquoted token: the tag name, an attribute name or an unquoted
                // value. After an attribute name a value is already expected, so in "x a b" b
                // becomes the value of a. Inside quotes a space stays part of the value, and extra
                // spaces between tokens are ignored.
                case ' ':
                    if (state == ParsingState.TAGNAME) {
                        this.name = tag.substring(start, i);
                        start = -1;
                        state = ParsingState.EXPECT_ATTRIBUTE_NAME;
                    } else if (state == ParsingState.ATTRIBUTE_NAME) {
                        attrName = tag.substring(start, i);
                        start = -1;
                        state = ParsingState.EXPECT_ATTRIBUTE_VALUE;
                    } else if (state == ParsingState.ATTRIBUTE_VALUE && !isQuoted) {
                        attrValue = tag.substring(start, i);
                        start = -1;
                        addAttribute(attrName, attrValue);
                        state = ParsingState.EXPECT_ATTRIBUTE_NAME;
                    }
                    break;
                case '"':
                case '\'':
                    // The opening quote records which character was used, and only the same
                    // character closes the value, so 'it"s' keeps the double quote inside it.
                    if (state == ParsingState.EXPECT_ATTRIBUTE_VALUE) {
                        state = ParsingState.ATTRIBUTE_VALUE;
                        start = i + 1;
                        isQuoted = true;
                        quoteChar = c;
                    } else if (state == ParsingState.ATTRIBUTE_VALUE && isQuoted && quoteChar == c) {
                        attrValue = tag.substring(start, i);
                        start = -1;
                        addAttribute(attrName, attrValue);
                        state = ParsingState.EXPECT_ATTRIBUTE_NAME;
                        isQuoted = false;
                    }
                    break;
                // An = ends an attribute name and makes the parser expect a value, so a = "x"
                // parses the same as a="x". Inside a value it is not a delimiter, so href=a=b
                // keeps "a=b".
                case '=':
                    if (state == ParsingState.ATTRIBUTE_NAME) {
                        attrName = tag.substring(start, i);
                        start = -1;
                    }
                    if (state != ParsingState.ATTRIBUTE_VALUE) {
                        state = ParsingState.EXPECT_ATTRIBUTE_VALUE;
                    }
                    break;
                default:
                    // The first ordinary character after a delimiter marks where the waiting name
                    // or value begins; further characters of the token only advance i.
                    if (state == ParsingState.EXPECT_TAGNAME) {
                        state = ParsingState.TAGNAME;
                        start = i;
                    }
                    if (state == ParsingState.EXPECT_ATTRIBUTE_NAME) {
                        state = ParsingState.ATTRIBUTE_NAME;
                        start = i;
                    }
                    if (state == ParsingState.EXPECT_ATTRIBUTE_VALUE) {
                        state = ParsingState.ATTRIBUTE_VALUE;
                        start = i;
                    } 
                    break;
            }
        }
        // The last token has no closing delimiter, so a bare tag name or an unquoted last value
        // runs to the end of the string. An unterminated quoted value or a name with no value adds
        // no attribute.
        if (state == ParsingState.TAGNAME) {
            name = tag.substring(start);
        } else if (state == ParsingState.ATTRIBUTE_VALUE && !isQuoted) {
            attrValue = tag.substring(start);
            addAttribute(attrName, attrValue);
        }
    }
   
    
    /**
     * Grows the array by one per attribute and keeps parse order, including duplicates; with no
     * attributes the array stays null, not empty.
     */
    private void addAttribute(String attrName, String attrValue) {
        if (attributes == null) {
            attributes = new Tag.Attribute[1];
        } else {
            attributes = Arrays.copyOf(attributes, attributes.length + 1);
        }
        
        attributes[attributes.length - 1] = new Tag.Attribute(attrName, attrValue);
    }
    
    private enum ParsingState {
        EXPECT_TAGNAME, EXPECT_ATTRIBUTE_NAME, EXPECT_ATTRIBUTE_VALUE, 
        TAGNAME, ATTRIBUTE_NAME, ATTRIBUTE_VALUE; 
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    protected void setName(String name) {
        this.name = name;
    }
    
    @Override
    public Tag.Attribute[] getAttributes() {
        return attributes;
    }
    
    @Override
    public HtmlTag getParent() {
        return parent;
    }
    
    @Override
    public HtmlTag getFirstChild() {
        return firstChild;
    }
    
    @Override
    public HtmlTag getLastChild() {
        return lastChild;
    }
    
    @Override
    public HtmlTag getPreviousSibling() {
        return prevSibling;
    }
    
    @Override
    public HtmlTag getNextSibling() {
        return nextSibling;
    }
    
    /**
     * Expects a tag that is not yet in any tree, since only its parent and prevSibling are
     * overwritten; appending is constant time through lastChild.
     */
    public void addChild(HtmlTag tag) {
        if (firstChild == null) {
            firstChild = tag;
            lastChild = tag;
        } else {
            lastChild.nextSibling = tag;
            tag.prevSibling = lastChild;
            lastChild = tag;
        }
        tag.parent = this;
    }
    
    
}
