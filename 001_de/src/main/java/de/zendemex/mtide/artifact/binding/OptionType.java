/*
 * JAXB binding for one selectable option in the options namespace: an id, names as LangString
 * entries with an optional language each, a list of ValueType values and a multi-selection flag.
 */
package de.zendemex.mtide.artifact.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OptionType", namespace = "http://www.zendemex.de/options", propOrder = { "id", "name", "value" })
public class OptionType {

    @XmlElement(required = true)
    protected String id;
    // name and value are lists despite their singular names, with one element per entry; both
    // getters create them on first use and return the live list.
    @XmlElement(required = true)
    protected List<LangString> name;
    @XmlElement(required = true)
    protected List<ValueType> value;
    // The attribute name contains a hyphen, so it is given explicitly; the field is boxed so that
    // an absent attribute can be told apart from false.
    @XmlAttribute(name = "multi-selection")
    protected Boolean multiSelection;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public List<LangString> getName() {
        if (name == null) {
            name = new ArrayList<LangString>();
        }
        return this.name;
    }

    public List<ValueType> getValue() {
        if (value == null) {
            value = new ArrayList<ValueType>();
        }
        return this.value;
    }

    // An absent attribute counts as true, so an option allows several values unless
    // multi-selection="false" is written.
    public boolean isMultiSelection() {
        if (multiSelection == null) {
            return true;
        } else {
            return multiSelection;
        }
    }

    public void setMultiSelection(Boolean value) {
        this.multiSelection = value;
    }

}
