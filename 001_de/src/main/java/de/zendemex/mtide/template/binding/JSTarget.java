package de.zendemex.mtide.template.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Denotes a target specific to JavaScript.
 *             Mainly the description of the deployment directives. 
 * 		  
 * <p>Java class for JSTarget complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="JSTarget">
 *   &lt;complexContent>
 *     &lt;extension base="{}MTTarget">
 *       &lt;sequence>
 *         &lt;element name="Deploy" type="{}JSDeployment"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JSTarget", propOrder = {
    "deploy"
})
public class JSTarget
    extends MTTarget
{

    // Deploy is required and follows the content inherited from MTTarget. A null value fails
    // validation on output.
    @XmlElement(name = "Deploy", required = true)
    protected JSDeployment deploy;

    /**
     * Gets the value of the deploy property.
     * 
     * @return possible object is {@link JSDeployment }
     * 
     */
    public JSDeployment getDeploy() {
        return deploy;
    }

    /**
     * Sets the value of the deploy property.
     * 
     * @param value allowed object is {@link JSDeployment }
     * 
     */
    public void setDeploy(JSDeployment value) {
        this.deploy = value;
    }

}
