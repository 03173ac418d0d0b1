/*
 * Anchors a joint at a body's local centre of mass and reports whether that point moved, so
 * callers can skip joint updates.
 */
package de.zendemex.mtsdk.plugin.physics;

import org.jbox2d.common.Vec2;

public class BarycenterAnchor extends AbstractBodyAnchor {

    @Override
    public boolean getBodyAnchorPointInto(Body body, Vec2 vec){
        org.jbox2d.dynamics.Body box2dBody = body.getBox2dBody();
        Vec2 localCenter = box2dBody.getLocalCenter();
        if(!vec.equals(localCenter)){
            vec.set(localCenter);
            return true;
        }
        return false;
    }

}
