/*
 * Creates a physics body from the polygons stored as attribute objects on this shape, with each
 * polygon becoming one jbox2d PolygonShape of the same body. Vertices come as a flat coordinate
 * array and are multiplied only by the world scale, so the container scale and size play no part.
 * In debug mode, the resulting polygons are also passed on for visual debug bodies on the
 * containing container.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;

/**
 * Creates a shape for physics out of a set of polygons.
 */
public class MultiPolygonShape extends Shape
{    
    private final static Logger log = Logger.getLogger(MultiPolygonShape.class.getName());
    
    @Override
    protected void addToWorldImpl(Body body, WorldContainer worldContainer)
    {        
        List<PolygonShape> shapes = createPolygonShapes(worldContainer.getWorldScale());
        // Every non-empty polygon becomes its own shape on one body, in the order the attribute
        // objects are returned.
        worldContainer.addBodyWithShapes(body, shapes.toArray(new org.jbox2d.collision.shapes.Shape[shapes.size()]));
        
        // The debug helper receives the same scaled polygon list that was added to the world.
        if(worldContainer.isDebug())
            AlphaPNGTracedShape.addDebugBodies(body.getContainingContainer(), shapes, worldContainer.getWorldScale(), false);
    }

    private List<PolygonShape> createPolygonShapes(float worldScale)
    {
        List<PolygonShape> shapes = new LinkedList<PolygonShape>();
        
        for(Polygon poly : getAttributeObjects(Polygon.class)) 
        {
            double[] vertices = poly.getVertices();

            //empty polygons are skipped
            if(vertices.length == 0)
            {
                log.severe("Empty polygon not supported!");
            }
            else
            {
                //convert our vertex doubles to vec2s
                Vec2[] vertexArray = new Vec2[vertices.length/2];
                // The array holds alternating x and y values, so {0,0, 10,0, 0,10} yields three
                // Vec2 points, and with worldScale 0.1 these become (0,0), (1,0) and (0,1).
                for(int i = 0; i < vertices.length; i+=2)
                {
                    Vec2 vert = new Vec2((float)vertices[i], (float)vertices[i+1]);
                    // Scaling uses only worldScale, unlike the rectangular and circular shapes,
                    // which also apply the container scale.
                    vertexArray[i/2] = vert.mul(worldScale);
                }
                
                //create shape
                PolygonShape polygon = new PolygonShape();
                // The vertex count passed is the number of Vec2 points, which is half the length
                // of the raw array.
                polygon.set(vertexArray, vertexArray.length);
                shapes.add(polygon);
            }  
        }
        
        return shapes;
    }
      
    @Override
    protected void updateSizeImpl(MtContainer container, Body body, org.jbox2d.dynamics.Body box2dBody)
    {
        // Only logs, so the polygons keep their initial geometry when the container changes size.
        log.warning("update size not supported");
    }
    
    public void addPolygon(Polygon p)
    {
        addAttributeObject(p);
    }
    
    public void removePolygon(Polygon p)
    {
        removeAttributeObject(p);
    }
    
    public Polygon[] getPolygons()
    {
        return getAttributeObjects(Polygon.class);
    }
    
    @Override
    protected boolean illegalDimension(MtContainer c)
    {
        // we can not distinguish whether the height or width will actually be used in physics
        return false;
    }

    @Override
    public String getXsdFileName()
    {
        return "physics";
    }
}
