/*
 * Builds a body's physics shape by tracing the alpha channel of a PNG image into polygons with
 * PNGtoB2D. The image URI is resolved against the project, and the traced polygon list is cached
 * per resolved URI in this instance. Later bodies using the same image therefore skip tracing. In
 * debug mode, small magenta marker containers are added at every polygon vertex. Resizing is not
 * supported.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.plugin.physics.pngtracer.PNGtoB2D;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;

public class AlphaPNGTracedShape extends Shape {

    private final static Logger log = Logger.getLogger(AlphaPNGTracedShape.class.getName());

    private URI imageSource;
    private int alphaThreshold = 128;
    private int dpEpsilon = 10;

    /**
     * The cache key is only the resolved URI, so changing alphaThreshold, dpEpsilon or the world
     * scale after the first trace does not regenerate the shapes.
     */
    private final Map<String, List<PolygonShape>> alphaShapeMap = new HashMap<String, List<PolygonShape>>();

    protected void addToWorldImpl(Body body, WorldContainer worldContainer) {

        MtContainer container = body.getContainingContainer();

        String resolvedUri = resolve(imageSource);

        if(!alphaShapeMap.containsKey( resolvedUri)){
            if(worldContainer.isDebug()) System.out.println("generating alpha shape for container " + container.getId() + " and image " + imageSource);
            try {
                List<PolygonShape> shapes = new PNGtoB2D().createShape(
                        resolvedUri, alphaThreshold, dpEpsilon,
                        worldContainer.getWorldScale());
                alphaShapeMap.put(resolvedUri, shapes);
            } catch (Exception e) {
                log.warning("could not create physical shape for container " + container.getId() + " and image " + imageSource);
                e.printStackTrace();
                // On failure, the body gets no shapes at all, and nothing is cached, so the next
                // attach tries again.
                return;
            }

        }

        List<PolygonShape> shapes = alphaShapeMap.get(resolvedUri);

        worldContainer.addBodyWithShapes(body, shapes.toArray(new org.jbox2d.collision.shapes.Shape[shapes.size()]));

        if(worldContainer.isDebug()) addDebugBodies(container, shapes, worldContainer.getWorldScale(), true);
    }

    private String resolve(URI url) {
        try {
            // A null source becomes an empty URI, which is relative and is therefore resolved
            // against the project when one is set.
            if(url==null) url = new URI("");
        } catch (URISyntaxException e) {

        }
        if (null!=project && !url.isAbsolute()) {
            return project.resolveURI(url).toString();
        } else {
            return url.toString();
        }
    }

    static void addDebugBodies(MtContainer container, List<PolygonShape> shapes, float worldScale, boolean trace) {
        if(trace) System.out.println("adding debug vertices to " + container.getId());
        int i = 0;
        for (PolygonShape polygon : shapes) {
            if(trace) System.out.println("adding subshape " + i++);
            for (int j = 0; j < polygon.getVertexCount(); j++) {
                Vec2 v = polygon.getVertices()[j];
                if(trace) System.out.println("added polygon vertex " + v.mul(1 / worldScale));

                Container vc = new Container();
                // Vertices are in world units, so dividing by the scale gives container
                // coordinates; the -2 offset roughly centres the 5×5 marker on the vertex.
                vc.setPosX(v.x/worldScale - 2);
                vc.setPosY(v.y/worldScale - 2);
                vc.setFillColor(0xFF00FF);
                vc.setWidth(5d);
                vc.setHeight(5d);
                container.addChild(vc);
            }
        }
    }

@Override
    protected void updateSizeImpl(MtContainer container, Body body, org.jbox2d.dynamics.Body box2dBody) {
    // The traced shapes keep their original size when the container is resized.
    log.warning("update size not supported");
}

    @Override
    protected boolean illegalDimension(MtContainer c) {
        // Any container size is accepted, because the shape comes from the image, not from the
        // container's dimensions.
        return false;
    }

    public String getXsdFileName() {
        return "physics";
    }

    public String getImageSource() {
        return imageSource.toString();
    }

    public void setImageSource(String imageSource) {
        try {
            // Surrounding whitespace is trimmed; on a malformed URI, only a log entry is made and
            // the previous source stays.
            this.imageSource = new URI(imageSource.trim());
        } catch (URISyntaxException e) {
            log.severe("Malformed uri: " + imageSource + " \n" + e.getMessage());
        }
    }

    public int getAlphaThreshold() {
        return alphaThreshold;
    }

    public void setAlphaThreshold(int alphaThreshold) {
        this.alphaThreshold = alphaThreshold;
    }

    public int getDpEpsilon() {
        return dpEpsilon;
    }

    public void setDpEpsilon(int dpEpsilon) {
        this.dpEpsilon = dpEpsilon;
    }
}
