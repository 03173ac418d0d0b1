package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.mtos.FingerFeedback;
import de.zendemex.mtsdk.mtos.MtGesture;
import de.zendemex.mtsdk.plugin.physics.misc.Constants;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.MouseJoint;
import org.jbox2d.dynamics.joints.MouseJointDef;

/**
 * <p>
 *  Gesture for controlling physical objects by touch. For each touch a physical circular body is created which
 *  follows the touch via a mouse joint and is removed when the touch ends. The radius of the body is taken from the
 *  finger feedback if present, density and friction are configurable.
 * </p>
 *
 */
public class PhysicalTouchGesture extends MtAttributeObjectBase implements MtGesture, MtExtension
{
    /**
     * The default radius of the body of the finger (circular). This value is overwritten by the finger feedback
     * radius on attach if a finger feedback is given.
     */
    private static final int DEFAULT_FINGER_BODY_RADIUS = 20;

    private final static Logger log = Logger.getLogger(PhysicalTouchGesture.class.getName());
    
    /**
     * The container this gesture is attached to, which must be a WorldContainer.
     */
    private WorldContainer worldContainer = null;

    /**
     * Radius in global touch coordinates; the finger container is twice this wide and high.
     */
    private double fingerBodyRadius = DEFAULT_FINGER_BODY_RADIUS;
    
    /**
     * Maps from sId of an event to the finger body container created for it
     */
    private final Map<Long, FingerBodyContainer> touchToBodyContainerMap = new HashMap<Long, FingerBodyContainer>();

    private float density = Constants.DEFAULT_FINGER_BODY_DENSITY;

    private float friction = 0f;    

    /**
     * Container holding the finger body, filled with a color in debug mode.
     */
    protected static class FingerBodyContainer extends Container
    {
        /**
         * Mouse joint which moves the finger body to the touch position
         */
        public MouseJoint mouseJoint = null;
        
        FingerBodyContainer(String id, double size, boolean debug)
        {
            super(id);
            setWidth(size);
            setHeight(size);            
            if (debug)
                setFillColor(0x453424);
        }
    }

    @Override
    public void touchAdd(TouchEvent e)
    {
        // Touches already claimed by a horizontal, vertical or tap master get no finger body.
        if(e.getHorizontalMaster() != null || e.getVerticalMaster() != null || e.getTapMaster() != null)
            return;
        
        FingerBodyContainer fingerBodyContainer = new FingerBodyContainer(worldContainer.getId() + "_finger_body_" +
            e.sId, fingerBodyRadius * 2, worldContainer.isDebug());

        Body bodyAO = new Body(worldContainer);
        bodyAO.setContainingContainer(fingerBodyContainer);
        bodyAO.setFriction(friction);
        bodyAO.setDensity(density);
        bodyAO.setRestitution(0f);
        bodyAO.setRoundPosition(false);
        
        bodyAO.setShape(new CircularShape());
        
        fingerBodyContainer.addMtGenericAttributeObject(bodyAO);
        
        //center the body on the touch position
        Point2D pos = this.worldContainer.globalToLocal(e.x - fingerBodyRadius, e.y - fingerBodyRadius);
        fingerBodyContainer.setPosX(pos.getX());
        fingerBodyContainer.setPosY(pos.getY());
        
        touchToBodyContainerMap.put(e.sId, fingerBodyContainer);
             
        org.jbox2d.dynamics.Body body = bodyAO.getBox2dBody();
        // Continuous collision keeps fast finger bodies from passing through thin bodies between
        // steps.
        body.setBullet(true);
        
        // damping for a softer feeling, less like an ice hockey table
        body.setLinearDamping(1f);
        body.setAngularDamping(1f);
        
        MouseJointDef jd = new MouseJointDef();
        jd.bodyA = worldContainer.getDummyBody();
        jd.bodyB = body;
        // Scaling the force limit by mass keeps the possible acceleration the same for any
        // density, e.g. mass 2 gives 2,000,000. At 100 Hz with no damping the joint pulls the body
        // tightly to the target.
        jd.maxForce = 1000000f * (body.getMass());
        jd.frequencyHz = 100f;
        jd.dampingRatio = 0f;
              
        //set target (in scaled world coordinates)
        Point2D targetPos = this.worldContainer.globalToLocal(e.x, e.y);
        // The joint target is in world units, local coordinates times world scale, while container
        // positions stay in local units. The target is the touch point, matching the circle
        // centre.
        Vec2 target = new Vec2((float) (targetPos.getX() * worldContainer.getWorldScale()), (float)(targetPos.getY() * worldContainer.getWorldScale()));
        jd.target.set(target);
        
        fingerBodyContainer.mouseJoint = (MouseJoint) this.worldContainer.getWorld().createJoint(jd);
        this.worldContainer.addChild(fingerBodyContainer);
    }

    @Override
    public void touchUpdate(TouchEvent e)
    {             
        //if it was a tap move event and now rm... not so good
        if(e.getHorizontalMaster() != null || e.getVerticalMaster() != null || (e.getTapMaster() != null && e.getTapMaster() != worldContainer))
        {
            touchRemove(e);
        }
        
        FingerBodyContainer fingeBodyContainer = touchToBodyContainerMap.get(e.sId);
        if(fingeBodyContainer == null)
            return;
         
        Point2D pos = this.worldContainer.globalToLocal(e.x, e.y);
        float pickX = (float) (pos.getX() * worldContainer.getWorldScale());
        float pickY = (float) (pos.getY() * worldContainer.getWorldScale());
        
        Vec2 target = new Vec2(pickX, pickY);
        // Only the target moves; the joint drags the body there during the next simulation steps.
        fingeBodyContainer.mouseJoint.setTarget(target);
    }
    
    /**
     * Removes the finger body container of the touch from the world container.
     */
    @Override
    public void touchRemove(TouchEvent e)
    {        
        FingerBodyContainer fingeBodyContainer = touchToBodyContainerMap.get(e.sId);
        
        // Unknown or already removed touches are ignored, so a second remove does nothing.
        if(fingeBodyContainer == null)
            return;

        worldContainer.removeChild(fingeBodyContainer);
        touchToBodyContainerMap.remove(e.sId);
    }

    @Override
    public void onAttach(MtProject project)
    {
        super.onAttach(project);
        FingerFeedback fingerFeedback = project.getFingerFeedback();
        if(fingerFeedback != null)
        {
            // The radius is read only here, so only finger bodies created afterwards use it.
            fingerBodyRadius = fingerFeedback.getRadius();
        }
        
        if(container instanceof WorldContainer)
        {
            worldContainer = (WorldContainer) container;
        }
        else
        {
            // worldContainer stays null, and touch handling needs it.
            log.severe("require a WorldContainer as source but got: " + container);
        }
    }

    @Override
    public void onDetach(MtProject project)
    {
        super.onDetach(project);
        // Resetting lets a later attach to a project without finger feedback use the default 20.
        fingerBodyRadius = DEFAULT_FINGER_BODY_RADIUS;
    }

    public float getDensity()
    {
        return density;
    }

    public void setDensity(float density)
    {
        this.density = density;
    }

    public float getFriction()
    {
        return friction;
    }

    public void setFriction(float friction)
    {
        this.friction = friction;
    }

    public double getFingerBodyRadius()
    {
        return fingerBodyRadius;
    }

    @Override
    public String getXsdFileName()
    {
        return "physics";
    }   
}
