/*
 * JAXB binding for NavigationType: one or more tree elements, each with a numeric id, a name and a
 * default flag, plus an optional userSelectedId attribute on the navigation element itself. Ids
 * are BigInteger, so they have no fixed upper bound.
 */
package de.zendemex.mtide.artifact.binding;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NavigationType", propOrder = { "tree" })
public class Navigation {

    // No name is given, so the element name comes from the field, tree; getTree creates the list
    // on first access.
    @XmlElement(required = true)
    protected List<Tree> tree;
    // Nothing here checks that this value matches the id of any tree.
    @XmlAttribute(name = "userSelectedId")
    protected BigInteger userSelectedId;

    public List<Tree> getTree() {
        if (tree == null) {
            tree = new ArrayList<Tree>();
        }
        return this.tree;
    }

    public BigInteger getUserSelectedId() {
        return userSelectedId;
    }

    public void setUserSelectedId(BigInteger value) {
        this.userSelectedId = value;
    }

    // The empty XmlType name makes this an anonymous type, so Tree appears only as the content of
    // a tree element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Tree {

        @XmlAttribute(name = "id", required = true)
        protected BigInteger id;
        @XmlAttribute(name = "name", required = true)
        protected String name;
        /**
         * The field is named _default because default is a Java keyword, while the attribute keeps
         * the name default; as a primitive, it reads as false when the attribute is absent.
         */
        @XmlAttribute(name = "default", required = true)
        protected boolean _default;

        public BigInteger getId() {
            return id;
        }

        public void setId(BigInteger value) {
            this.id = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public boolean isDefault() {
            return _default;
        }

        public void setDefault(boolean value) {
            this._default = value;
        }

    }

}
