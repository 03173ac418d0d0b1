/*
 * JAXB binding for the options element: a list of option entries followed by one optional
 * selections element that holds SelectionType entries. ObjectFactory.createOptions can wrap it as
 * a standalone element.
 */
package de.zendemex.mtide.artifact.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OptionsType", namespace = "http://www.zendemex.de/options", propOrder = { "option", "selections" })
public class OptionsType {

    // Without an XmlElement annotation, these element names default to the field names option and
    // selections.
    protected List<OptionType> option;
    protected Selections selections;

    public List<OptionType> getOption() {
        if (option == null) {
            option = new ArrayList<OptionType>();
        }
        return this.option;
    }

    public Selections getSelections() {
        return selections;
    }

    public void setSelections(Selections value) {
        this.selections = value;
    }

    // Nested anonymous type that forms the content of the selections element; its list is created
    // on first access.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "selection" })
    public static class Selections {

        // The namespace is given explicitly on this element.
        @XmlElement(namespace = "http://www.zendemex.de/options", required = true)
        protected List<SelectionType> selection;

        public List<SelectionType> getSelection() {
            if (selection == null) {
                selection = new ArrayList<SelectionType>();
            }
            return this.selection;
        }

    }

}
