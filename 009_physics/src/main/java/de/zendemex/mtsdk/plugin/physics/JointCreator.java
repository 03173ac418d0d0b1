package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.MtUniqueGenericAttributeObject;

import java.util.logging.Logger;

/**
 * <p>
 *  Allows to define different forms of joints to connect two physical objects. A joint can be seen as template for
 *  generating different forms of joints. On binding the template is copied and the copy is connected to the
 *  second body.
 * </p>
 * <p>
 *  Each joint needs a unique joint id which is used to identify the joint template to bind.
 * </p>
 *
 */
public class JointCreator extends MtAttributeObjectBase implements MtExtension, MtUniqueGenericAttributeObject,
    MtScriptable
{      
    private final static Logger log = Logger.getLogger(JointCreator.class.getName());
    
    public void addJoint(Joint joint)
    {
        addAttributeObject(joint);
    }
    
    public void removeJoint(Joint joint)
    {
        removeAttributeObject(joint);
    }
        
    public Joint[] getJoints()
    {
        return getAttributeObjects(Joint.class);
    }
    
    /**
     * Returns the first joint whose id equals jointId, or null. Every stored joint needs a
     * non-null id, as equals is called on it.
     */
    public Joint getJointById(String jointId)
    {
        Joint[] joints = getJoints();
        for(Joint joint : joints)
            if(joint.getId().equals(jointId))
                return joint;
            
        return null;        
    }
    
    @Override
    public String getScopeName() 
    {
        return "jointCreator";
    }

    @Override
    public String getXsdFileName()
    {
        return "physics";
    }

    /**
     * Connects two bodies by a copy of the joint template with the given id. First checks via
     * {@link #areBodiesLinkedByJoint(String, Body, Body)} whether the combination is already bound, then retrieves
     * the joint template via {@link #getJointById(String)}, copies it, connects the copy to the second body and adds
     * it to the first body by {@link Body#addJoint(Joint)}.
     * @param jointId id of the template {@link Joint}
     * @param body1 first body object which is connected
     * @param body2 second body object which should be assigned to
     * @return copy of the template joint if success. If joint with the given id was not found or joint is already
     * bound, return null.
     */
    public Joint bind(String jointId, Body body1, Body body2)
    {
        // Links are checked in both directions, so binding body2 to body1 with the same id after
        // body1 to body2 also returns null.
        if(areBodiesLinkedByJoint(jointId, body1, body2))
        {
            log.warning("Bodies are already linked, skipping bind. Joint : " + jointId + ", Body1:"
                + body1.getContainer().getId() + ", Body2:" + body2.getContainer().getId());
            
            return null;
        }
        
        //try get template
        Joint jointTemplate = getJointById(jointId);
        if(jointTemplate == null)
        {
            log.severe("No joint found with given ID. Skipping bind. Joint : " + jointId + ", Body1:"
                + body1.getContainer().getId() + ", Body2:" + body2.getContainer().getId());
            return null;
        }
        
        // The copy is connected to body2 but stored on body1. Unbinding and link checks therefore
        // search both bodies' joint lists.
        Joint jointInstance = jointTemplate.createCopy();
        jointInstance.setConnected(body2.getContainer());
        body1.addJoint(jointInstance);
        
        return jointInstance;
    }
    
    /**
     * Disables the first joint with the given id connecting the two bodies and removes it from the joints of its body.
     * @return true if found, else false
     */
    public boolean unbind(String jointId, Body body1, Body body2)
    {
        // Matching uses the joint id and the connected container id, so only a joint made from
        // the given template is removed. body1's joints are searched
        // before body2's.
        for(Joint j : body1.getJoints())
        {
            if(jointId.equals(j.getId()) && j.getConnectedId().equals(body2.getContainer().getId()))
            {
                // The joint is disabled as well as taken off the body's list.
                j.setEnabled(false);
                body1.removeJoint(j);
                return true;
            }
        }
        
        //check via body 2
        for(Joint j : body2.getJoints())
        {
            if(jointId.equals(j.getId()) && j.getConnectedId().equals(body1.getContainer().getId()))
            {                                
                j.setEnabled(false);
                body2.removeJoint(j);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Determine if the given combination of a joint between the two bodies is already bound. Checks for both bodies, if
     * joint is present in array and if it has the other body as bind target.
     * @param jointId needs either first body to have connection to second or vice versa
     * @see #bind(String, Body, Body)
     * @return true if the bodies are linked by the joint
     */
    public boolean areBodiesLinkedByJoint(String jointId, Body body1, Body body2)
    {
        //check via body 1
        for(Joint j : body1.getJoints())
        {
            // Both the template id and the connected container id must match; a link through
            // another template does not count.
            if(j.getId().equals(jointId) && j.getConnectedId().equals(body2.getContainer().getId()))
            {
                return true;
            }
        }
        
        //check via body 2
        for(Joint j : body2.getJoints())
        {
            if(j.getId().equals(jointId) && j.getConnectedId().equals(body1.getContainer().getId()))
            {                
                return true;
            }
        }
        
        return false;
    }
}
