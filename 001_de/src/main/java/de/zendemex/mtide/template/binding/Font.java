package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Font description
 * 
 * <p>Java class for FontType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FontType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="family" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="bold" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="italic" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="file" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *       &lt;attribute name="index" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FontType")
public class Font {

    /**
     * family and file are required. bold, italic and index are optional and stay null when absent.
     */
    @XmlAttribute(name = "family", required = true)
    protected String family;
    @XmlAttribute(name = "bold")
    protected Boolean bold;
    @XmlAttribute(name = "italic")
    protected Boolean italic;
    @XmlAttribute(name = "file", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String file;
    @XmlAttribute(name = "index")
    protected Integer index;

    /**
     * Gets the value of the family property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFamily() {
        return family;
    }

    /**
     * Sets the value of the family property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setFamily(String value) {
        this.family = value;
    }

    /**
     * Gets the value of the bold property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isBold() {
        // An absent bold flag reads as false. The same holds for italic.
        if (bold == null) {
            return false;
        } else {
            return bold;
        }
    }

    /**
     * Sets the value of the bold property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setBold(Boolean value) {
        this.bold = value;
    }

    /**
     * Gets the value of the italic property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isItalic() {
        if (italic == null) {
            return false;
        } else {
            return italic;
        }
    }

    /**
     * Sets the value of the italic property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setItalic(Boolean value) {
        this.italic = value;
    }

    /**
     * Gets the value of the file property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFile() {
        return file;
    }

    /**
     * Sets the value of the file property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setFile(String value) {
        this.file = value;
    }

    /**
     * Gets the value of the index property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public int getIndex() {
        // An absent index reads as 0, like CSSBinding but unlike Binding's -1.
        if (index == null) {
            return 0;
        } else {
            return index;
        }
    }

    /**
     * Sets the value of the index property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setIndex(Integer value) {
        // Passing null drops the attribute, and getIndex returns 0.
        this.index = value;
    }

}
