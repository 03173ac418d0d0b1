package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Static description of an executable architecture: contains the compile description
 *         and a run entry. 
 * 		  
 * <p>Java class for ExecutableTargetType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ExecutableTargetType">
 *   &lt;complexContent>
 *     &lt;extension base="{}TargetType">
 *       &lt;sequence>
 *         &lt;element ref="{}Compile"/>
 *         &lt;element ref="{}Run"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExecutableTargetType", propOrder = {
    "compileDescription",
    "runDescription"
})
public class ExecutableTarget
    extends Target
{

    // Compile and Run are both required and follow the content inherited from TargetType, since
    // extension appends to the base sequence.
    @XmlElement(name = "Compile", required = true)
    protected ExecCompileDescription compileDescription;
    // With the schema set, a null runDescription or compileDescription makes marshalling throw
    // JAXBException.
    @XmlElement(name = "Run", required = true)
    protected ExecRunDescription runDescription;

    /**
     * Gets the value of the compileDescription property.
     * 
     * @return possible object is {@link ExecCompileDescription }
     * 
     */
    public ExecCompileDescription getCompileDescription() {
        return compileDescription;
    }

    /**
     * Sets the value of the compileDescription property.
     * 
     * @param value allowed object is {@link ExecCompileDescription }
     * 
     */
    public void setCompileDescription(ExecCompileDescription value) {
        this.compileDescription = value;
    }

    /**
     * Gets the value of the runDescription property.
     * 
     * @return possible object is {@link ExecRunDescription }
     * 
     */
    public ExecRunDescription getRunDescription() {
        return runDescription;
    }

    /**
     * Sets the value of the runDescription property.
     * 
     * @param value allowed object is {@link ExecRunDescription }
     * 
     */
    public void setRunDescription(ExecRunDescription value) {
        this.runDescription = value;
    }

}
