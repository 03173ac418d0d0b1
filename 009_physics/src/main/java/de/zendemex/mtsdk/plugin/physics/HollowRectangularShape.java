/*
 * Builds a hollow rectangular frame out of four box polygons of thickness equal to the margin,
 * surrounding an inner area the size of the container. All sizes are scaled by the world scale and
 * the container scale. The four boxes are handed together to the world container as the shapes of
 * one body. Resizing after creation is not carried out.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.util.logging.Logger;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;

public class HollowRectangularShape extends Shape
{
    private final static Logger log = Logger.getLogger(HollowRectangularShape.class.getName());
    
    @Override
    protected void addToWorldImpl(Body body, WorldContainer worldContainer)
    {
        PolygonShape[] shapes = setupShape(body.getContainingContainer(), body.getMargin(), worldContainer.getWorldScale());
        worldContainer.addBodyWithShapes(body, shapes);
        saveDimension(body.getContainingContainer());
    }

    private PolygonShape[] setupShape(MtContainer c, double bodyMargin, float worldScale)
    {
        float h = (float)(c.getHeight() * worldScale * c.getScale());
        float w = (float)(c.getWidth() * worldScale * c.getScale());
        float m = (float)(bodyMargin * worldScale * c.getScale());
        
        //left
        PolygonShape left = new PolygonShape();
        // The frame spans (w + 2m) by (h + 2m) from the local origin. With w=10, h=6 and m=1, the
        // left bar covers x 0..1 and y 0..8, and the right bar covers x 11..12. The top bar covers
        // x 0..12 and y 0..1, and the bottom bar covers y 7..8, so the corners overlap.
        left.setAsBox(m/2.0f, h/2.0f + m, new Vec2(m / 2.0f, h / 2.0f + m), 0);
        
        //right
        PolygonShape right = new PolygonShape();
        right.setAsBox(m/2.0f, h/2.0f + m, new Vec2(w + 3.0f * m / 2.0f, h / 2.0f + m), 0);
        
        //top
        PolygonShape top = new PolygonShape();
        top.setAsBox(w/2.0f + m, m/2.0f, new Vec2(w / 2.0f + m, m / 2.0f), 0);
        
        //bottom
        PolygonShape bottom = new PolygonShape();
        bottom.setAsBox(w/2.0f + m, m/2.0f, new Vec2(w / 2.0f + m, h + 3.0f * m / 2.0f), 0);
                
        return new PolygonShape[]
        {left, top, right, bottom};
    }

    @Override
    protected void updateSizeImpl(MtContainer container, Body body, org.jbox2d.dynamics.Body box2dBody)
    {
        // Only logs, so the frame keeps the dimensions it was created with.
        log.warning("update size not supported");
    }
    
    @Override
    protected boolean illegalDimension(MtContainer c)
    {
        // Width, height and scale must be strictly positive, and NaN is also rejected.
        return !(c.getWidth() > 0) || !(c.getHeight() > 0) || !(c.getScale() > 0);
    }

    @Override
    public String getXsdFileName()
    {
        return "physics";
    }   
}
