package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

/**
 * <p>
 *  Provides information for Joints
 * </p>
 *
 */
public interface Joint extends MtAttributeObject, MtIdTranslationAware
{
    /**
     * Determines if this joint should be added to physics or not.
     */
    boolean isEnabled();
    
    /**
     * Determines if this joint should be added to physics or not.
     */
    void setEnabled(boolean enabled);
    
    /**
     * Id of the connected container. JointCreator compares it with the other body's container id
     * to detect existing links.
     */
    String getConnectedId();
    
    void setConnectedId(String connectedId); 

    boolean isCollideConnected();
    
    void setCollideConnected(boolean collideConnected);

    /**
     * Called if joint is bound to a second body and needs to set the fields from the connected body.
     */
    void setConnected(MtContainer connectedCont);

    String getId();
    
    void setId(String id);
    
    /**
     * bind connects only copies, so the template stays unconnected and can be bound many times.
     */
    Joint createCopy();
}
