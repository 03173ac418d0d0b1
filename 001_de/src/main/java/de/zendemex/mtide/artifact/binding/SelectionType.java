/*
 * JAXB binding for a selection in the options namespace: a pair of optional string attributes,
 * optionId and valueId, gathered in OptionsType.Selections.
 */
package de.zendemex.mtide.artifact.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SelectionType", namespace = "http://www.zendemex.de/options")
public class SelectionType {

    /**
     * Nothing here checks that either id matches an existing option or value, and either can be
     * null.
     */
    @XmlAttribute(name = "optionId")
    protected String optionId;
    @XmlAttribute(name = "valueId")
    protected String valueId;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String value) {
        this.optionId = value;
    }

    public String getValueId() {
        return valueId;
    }

    public void setValueId(String value) {
        this.valueId = value;
    }

}
