/*
 * JAXB binding for InfoType: a list of Translation elements, each bound to an InfoTranslation.
 */
package de.zendemex.mtide.artifact.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InfoType", propOrder = { "translations" })
public class Info {

    @XmlElement(name = "Translation")
    protected List<InfoTranslation> translations;

    // Creates the list lazily and returns it live, so adding to it changes what is marshalled; an
    // Info with no translations yields an empty list.
    public List<InfoTranslation> getTranslations() {
        if (translations == null) {
            translations = new ArrayList<InfoTranslation>();
        }
        return this.translations;
    }

}
