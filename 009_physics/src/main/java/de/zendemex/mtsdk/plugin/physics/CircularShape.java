/*
 * Builds a circular physics shape whose radius is half the container width plus the body margin,
 * scaled by both the world scale and the container scale. The add path creates a new jbox2d
 * CircleShape, registers it with the world container and then notifies the body of its size. The
 * resize path rewrites the radius of the body's existing circle fixture in place. It also shifts
 * the body origin so that the circle centre stays where it was.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Fixture;

public class CircularShape extends Shape
{    
    @Override
    protected void addToWorldImpl(Body body, WorldContainer worldContainer)
    {
        // A fresh circle is sized before it is passed to addBodyWithShapes, so the world never
        // receives a zero-radius shape from this path.
        CircleShape shape = new CircleShape();   
        setCircleShapeSizeFromContainer(body.getContainingContainer(), body.getMargin(), shape, worldContainer.getWorldScale());
    
        worldContainer.addBodyWithShapes(body, shape);
        
        body.handleChangedBodySize();
    }
        
    @Override
    protected void updateSizeImpl(MtContainer container, Body body, org.jbox2d.dynamics.Body box2dBody)
    {
        Fixture fix = box2dBody.getFixtureList();
        // Only the first fixture is looked at, and nothing happens when the body has no fixture or
        // that fixture is not a circle.
        if(fix != null && fix.m_shape instanceof CircleShape)
        {
            CircleShape shape = (CircleShape)fix.m_shape;
            float oldRadius = shape.m_radius;
            setCircleShapeSizeFromContainer(container, body.getMargin(), shape, body.getWorldContainer().getWorldScale());
            
            float newRadius = shape.m_radius;
            // The circle centre sits at (r, r) from the body origin, so growing r moves the
            // centre. Shifting the origin by (old - new) on both local axes, rotated into world
            // space, cancels this. For example, a radius going from 2 to 3 moves the origin by
            // (-1, -1) and leaves the centre fixed.
            Vec2 worldVector = box2dBody.getWorldVector(new Vec2(oldRadius - newRadius, oldRadius - newRadius));
            box2dBody.m_xf.p.addLocal(worldVector);
            
            // A previous radius of zero skips the size-change notification.
            if(oldRadius != 0)
                body.handleChangedBodySize();
        }
    } 

    private void setCircleShapeSizeFromContainer(MtContainer c, double bodyMargin, CircleShape circleShape, float worldScale)
    {    
        // radius from half the width plus margin, center offset by the radius
        float radius = (float) (worldScale
            * c.getScale()
            * (c.getWidth() / 2.0 + bodyMargin));
        circleShape.m_radius = radius;
        circleShape.m_p.set(new Vec2(radius, radius));
    }
     
    @Override
    protected boolean illegalDimension(MtContainer c)
    {
        // Width, height and scale must all be strictly positive. The negated comparison also
        // rejects NaN.
        return !(c.getWidth() > 0) || !(c.getHeight() > 0) || !(c.getScale() > 0);
    }

    @Override
    public String getXsdFileName()
    {
        return "physics";
    }
}
