/*
 * Gives a chainable element API over a StAX XMLStreamWriter, turning each checked
 * XMLStreamException into an IllegalStateException. Every element object writes to the same
 * writer, so nesting exists only in the order of start and end calls: each element() must be
 * closed by one parent(). createTopElement opens the root under the given namespace with an empty
 * prefix and returns an element whose children are plain elements.
 */
package de.zendemex.mtsdk.console;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class SimpleXMLGenerator {

    /**
     * Each method writes one event and returns this, so element() returns the same object rather
     * than a child.
     */
    private class ElementImpl implements Element {
        public Element text(String text) {
            try {
                writer.writeCharacters(text);
            } catch (XMLStreamException e) {
                throw new IllegalStateException(e);
            }

            return this;
        }

        public Element attribute(String name, String value) {
            try {
                writer.writeAttribute(name, value);
            } catch (XMLStreamException e) {
                throw new IllegalStateException(e);
            }

            return this;
        }

        public Element element(String name) {
            try {
                writer.writeStartElement(name);
            } catch (XMLStreamException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Element parent() {
            try {
                writer.writeEndElement();
            } catch (XMLStreamException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Element single(String name) {
            try {
                writer.writeEmptyElement(name);
            } catch (XMLStreamException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }
    }

    interface Element {

        public Element text(String text);

        public Element attribute(String name, String value);

        public Element parent();

        public Element element(String name);

        public Element single(String name);
    }

    final XMLStreamWriter writer;

    SimpleXMLGenerator(XMLStreamWriter writer) {
        this.writer = writer;
    }

    Element createTopElement(String namespace, String name) {
        try {
            writer.writeStartElement("", name, namespace);
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e);
        }

        // The returned top element hands out a new plain element from element(), so parent() on
        // those only closes their own level.
        return new ElementImpl() {
            @Override
            public Element element(String name) {
                super.element(name);
                return new ElementImpl();
            }

            // Closes the current level plus two more and returns null, so it must be the last call
            // of a chain.
            @Override
            public Element parent() {
                super.parent();
                try {
                    writer.writeEndElement();
                    writer.writeEndElement();
                } catch (XMLStreamException e) {
                    throw new IllegalStateException(e);
                }
                return null;
            }
        };
    }

}
