/*
 * Compiles a comma-separated CSS selector string into chains of simple selectors and tests
 * XmlElement nodes against them. The private parser scans the string once, character by character.
 * Compound parts such as "p.x" are linked through nextSelector. A combinator becomes a TagOperator
 * whose previous field holds the chain to its left. Each chain is therefore kept by its rightmost
 * simple selector and matched from right to left. isValid accepts an element when any chain
 * matches it or one of its ancestors, and the priority is the highest chain priority.
 */
package de.zendemex.mtsdk.core.typography2.parser.xml;

import java.util.ArrayList;

/**
 * The markup CssSelector (core.typography.markup) for {@link XmlElement} trees; TEXT elements match
 * through their tags. Subset of CSS, only includes multiple selectors, operators " " (descendant), ">" (child) and "+" (following sibling), 
 * simple selectors including type (tag name), id (#), class (.) and pseudo-classes :first-child and :last-child
 */
public class CssSelector {

    /**
     * One entry per comma-separated selector, each the rightmost simple selector of its chain.
     */
    private final Selector[] selectors;
    /**
     * Highest priority over all selectors, e.g. "a, #b.c" gives max(1, 1 + 1) = 2.
     */
    private int priority;
    
    private enum Operator {
        /**
         * NONE means no combinator is pending; selector() calls create only for the other
         * constants, so this one throws.
         */
        NONE {
            @Override
            TagOperator create() {
                throw new IllegalStateException();
            }
        },
        DESCENDANT {
            @Override
            TagOperator create() {
                return new DescendantOperator();
            }
        },
        CHILD {
            @Override
            TagOperator create() {
                return new ChildOperator();
            }
        },
        FOLLOWING {
            @Override
            TagOperator create() {
                return new FollowingOperator();
            }
        };

        abstract TagOperator create();
    }
    

    /**
     * Selector may include any number of single selectors, no nesting of ":"
     * @param selector CSS selectors
     */
    public CssSelector(String selector) {
        CssSelectorParser parser = new CssSelectorParser(selector);
        this.selectors = parser.selectorList.toArray(new Selector[parser.selectorList.size()]);
        for(Selector s: this.selectors) {
            priority = Math.max(priority, s.getPriority());
        }
    }
    
    /**
     * A null element is replaced by a root tag "*" with no parent, siblings or attributes.
     */
    public boolean isValid(XmlElement element) {
        if(selectors == null) 
            return false;
        for(Selector s: selectors) {
            // The replacement happens only on the first pass; element then stays non-null for the
            // remaining selectors.
            if (element == null) {
                element = new XmlElement(XmlElement.Type.TAG, "*", null);
            }
            XmlElement current = element;
            // Walking up the parents lets a TEXT node, or any node inside a matching tag, count as
            // matching: "p" accepts the text inside <p>.
            while (current != null) {
                if(s.isValid(current))
                    return true;
                current = current.getParent();
            }
        }
        return false;
    }
    
    public int getPriority() {
        return priority;
    }
    
    private static class CssSelectorParser {

        ArrayList<Selector> selectorList = new ArrayList<Selector>();
        /**
         * currentTag is the rightmost simple selector of the chain being built, operator the
         * combinator seen since it, and valueStart/valueEnd bound its value characters, -1 while
         * none are seen.
         */
        TagSelector currentTag = null;
        TagOperator currentOperator;
        Operator operator = Operator.NONE;

        String selector;
        int valueStart = -1;
        int valueEnd = -1;

        private CssSelectorParser(String selector) {
            this.selector = selector;
            
            char c;
            int length = selector.length();
            for (int i = 0; i < length; i++) {
                c = selector.charAt(i);
                switch (c) {
                    case ',':
                        if (currentOperator != null)
                            throw new IllegalStateException();
                        finishCurrentSelector();
                        selectorList.add(currentTag);
                        // Resetting currentTag makes a space right after the comma count as
                        // nothing rather than as a descendant combinator.
                        currentTag = null;
                        operator = Operator.NONE;
                        break;
                    // A space after a selector is a descendant combinator until operator() merges
                    // it with a neighbouring > or +.
                    case ' ':
                        if (currentTag != null)
                            operator(Operator.DESCENDANT);
                        break;
                    case '>':
                        operator(Operator.CHILD);
                        break;
                    case '+':
                        operator(Operator.FOLLOWING);
                        break;
                    case '#':
                        selector(new TagIdSelector());
                        break;
                    case '.':
                        selector(new TagClassSelector());
                        break;
                    case ':':
                        selector(new TagPseudoClassSelector());
                        break;
                    default:
                        // tag name or value of the current selector
                        if (currentTag == null || operator != Operator.NONE)
                            selector(new TagNameSelector());
                        if (valueStart == -1)
                            valueStart = i;
                        valueEnd = i;
                        break;
                }
            }
            
            finishCurrentSelector();
            if(currentTag != null) 
                selectorList.add(currentTag);
        }
        
        private void operator(Operator operator) {
            // Trace for "a > b": the space sets DESCENDANT, ">" replaces it with CHILD, and the
            // next space keeps CHILD, so one child combinator is built; "a > + b" throws instead.
            if (this.operator == Operator.NONE || this.operator == Operator.DESCENDANT) {
                this.operator = operator;
            } else if (operator == Operator.DESCENDANT) {
                // keep prev operator
            } else {
                throw new IllegalArgumentException("Incompatible operators: " + this.operator + " followed by " + operator);
            }
        }
        
        private void selector(TagSelector selector) {
            finishCurrentSelector();
            
            // The pending combinator becomes an operator object holding the chain so far, and the
            // new selector starts a fresh chain that reaches it through previousOperator.
            if (operator != Operator.NONE) {
                currentOperator = operator.create(); 
                currentOperator.previous = currentTag;
                operator = Operator.NONE;
                currentTag = null;
            }
            
            // Without a combinator the new simple selector is compounded with the current one, and
            // both must match the same element.
            if (currentTag != null) { // previous selector without operator, shall we require operator instead?
                selector.nextSelector = currentTag;
            } else if (currentOperator != null) {
                selector.previousOperator = currentOperator;
            }
            
            currentTag = selector;
            currentOperator = null;
        }
        
        private void finishCurrentSelector() {
            if (currentTag != null) {
                assert valueStart != -1 && valueEnd != -1;
                // The value runs from its first to its last character; they are contiguous, as any
                // other character ends the value or starts a new selector.
                currentTag.value = this.selector.substring(valueStart, valueEnd + 1);
                valueStart = -1;
                valueEnd = -1;
            }
        }
    }

    private interface Selector {
        boolean isValid(XmlElement tag);

        int getPriority();
    }

    private static abstract class TagSelector implements Selector {
        TagSelector nextSelector;
        TagOperator previousOperator;

        String value;
        
        @Override
        public final boolean isValid(XmlElement tag) {
            // The compound parts are checked on the same element, while the operator checks a
            // related element (parent, ancestor or previous sibling).
            return check(tag) 
                    && (nextSelector == null || nextSelector.isValid(tag)) 
                    && (previousOperator == null || previousOperator.isValid(tag));
        }
        
        protected abstract boolean check(XmlElement tag);
        protected abstract int priority();

        @Override
        public int getPriority() {
            // Example "div > p.x": the class counts 1, its name part "p" 1, and the operator's
            // "div" 1, giving 3.
            return priority() 
                    + (nextSelector != null ? nextSelector.getPriority() : 0) 
                    + (previousOperator != null ? previousOperator.getPriority() : 0);
        }
    }

    private static abstract class TagOperator implements Selector{
        TagSelector previous;
        
        @Override
        public int getPriority() {
            return previous.getPriority();
        }
    }
    
    private static class TagNameSelector extends TagSelector {

        @Override
        protected boolean check(XmlElement tag) {
            // "*" also matches TEXT elements and the nameless root XmlParser builds, while a name
            // matches only TAG elements.
            return "*".equals(value) || tag.getType() == XmlElement.Type.TAG && value.equals(tag.getText());
        }

        @Override
        protected int priority() {
            return "*".equals(value) ? 0 : 1;
        }
    }
    
    private static class TagIdSelector extends TagSelector {

        /**
         * An element without an id attribute, such as any TEXT element, gets null here and never
         * matches.
         */
        @Override
        protected boolean check(XmlElement tag) {
            // The value must equal the whole attribute value.
            return value.equals(tag.getAttribute("id"));
        }

        @Override
        protected int priority() {
            return 1;
        }
    }
    
    private static class TagClassSelector extends TagSelector {
        @Override   
        protected boolean check(XmlElement tag) {
            String classes = tag.getAttribute("class");
            if (classes != null) {
                // The attribute is trimmed and split at whitespace runs, so " a  b " yields "a"
                // and "b" and only whole class names match.
                for (String cls : classes.trim().split("\\s+")) {
                    if (cls.equals(value))
                        return true;
                }
            }
            return false;
        }

        @Override
        protected int priority() {
            return 1;
        }
    }
    
    private static class TagPseudoClassSelector extends TagSelector {
        @Override
        protected boolean check(XmlElement tag) {
            if ("first-child".equals(value)) {
                // Siblings include TEXT elements, so a tag preceded by text is not a first child;
                // an unknown pseudo-class never matches.
                return tag.getPreviousSibling() == null;
            } else if ("last-child".equals(value)) {
                return tag.getNextSibling() == null;
            } else {
                return false;
            }
        }

        @Override
        protected int priority() {
            return 1;
        }
    }

    private static class DescendantOperator extends TagOperator {
        @Override
        public boolean isValid(XmlElement tag) {
            // Starting at the parent keeps the element itself from counting as its own ancestor.
            XmlElement current = tag.getParent();
            while (current != null) {
                if (previous.isValid(current))
                    return true;
                current = current.getParent();
            }
            return false;
        }
    }

    private static class ChildOperator extends TagOperator {
        @Override
        public boolean isValid(XmlElement tag) {
            // Only the direct parent is tested; an element without a parent never matches.
            if (tag.getParent() == null) {
                return false;
            } else {
                 return previous.isValid(tag.getParent());
            }
        }
    }
    
    private static class FollowingOperator extends TagOperator {
        @Override
        public boolean isValid(XmlElement tag) {
            // Only the immediately preceding sibling is tested, so whitespace text between two
            // tags is that sibling and a name selector such as "a + b" then fails.
            if (tag.getPreviousSibling() == null) {
                return false;
            } else {
                return previous.isValid(tag.getPreviousSibling());
            }
        }
    }
}
