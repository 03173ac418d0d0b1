package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.Vector2d;

/**
 * The gravity is defined as gravitational acceleration in m/s^2 in scaled screen coordinates (with multi touch
 * positive y pointing downwards) that is applied to all dynamic bodies. A value of 9.81 will result in a similar
 * acceleration of a floating body like in the real world. Setting the values to zero will deactivate the gravity,
 * which can make sense to create space like effects.
 */
public class Gravity extends Vector2d implements MtExtension
{
    /**
     * The x/y values come from Vector2d; this type only marks them as a physics extension,
     * described by the "physics" schema.
     */
    @Override
    public String getXsdFileName()
    {
        return "physics";
    }    
}
