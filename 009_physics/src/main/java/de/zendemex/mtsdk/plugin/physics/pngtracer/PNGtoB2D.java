package de.zendemex.mtsdk.plugin.physics.pngtracer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;

/**
 * This code calculates a JBox2D polygon Shape array from an image
 *
 * Hint: the image must have a minimum size of one pixel in every direction.
 *
 */
public class PNGtoB2D {

    /**
     *
     * @param imgurl url to an image
     * @param alphaTreshold to use for converting the image into a binary image
     * @param DPepsilon (Douglas-Peucker algortithm factor) to smoothen the shape (polyline)
     * @param scale to convert the image into box2d shape
     * @return the convex polygon shapes that box2d accepted
     * @throws Exception
     */
    public List<PolygonShape> createShape(String imgurl, int alphaTreshold, int DPepsilon, float scale) throws Exception {
        // A string with a scheme is used as a URL. Anything without one is taken as a file path.
        URI imageURI = new URI(imgurl);
        if (!imageURI.isAbsolute()) {
            File f = new File(imgurl);
            imageURI = f.toURI();
        }
        URL imageURL = imageURI.toURL();
        BufferedImage img = ImageIO.read(imageURL);
        if (img == null) {
            throw new IOException("No image reader supports the format of " + imgurl);
        }

        // Same size as the input, with no margin added.
        BufferedImage filtered = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        BufferedImage outlineImg = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);

        TwoToneFilter twoToneFilter = new TwoToneFilter(alphaTreshold);
        Graphics2D g = filtered.createGraphics();
        // Src makes the filter output, alpha included, replace the pixels instead of blending with
        // them.
        g.setComposite(AlphaComposite.Src);
        g.drawImage(img, twoToneFilter, 0, 0);
        g.dispose();

        // init of outlineImg
        Area outline = getOutline(Color.BLACK, filtered);
        drawOutline(outlineImg, outline);


        OutlineTracer ot = new OutlineTracer();

        ArrayList<Point2D.Double> p = ot.traceOutline(outlineImg, true);

        Point2D.Double[] arr = new DouglasPeucker().simplify(p.toArray(new Point2D.Double[p.size()]), DPepsilon);

        ConvexDecomposition sc = new ConvexDecomposition();
        sc.convert(arr);
        Vector<Vector<Vec2>> shapes = sc.getDecomposition();
        sc.printDecomposition();
        // Reversed so the order matches the markup the GUI exports.
        Collections.reverse(shapes);


        ArrayList<PolygonShape> polygonShapes = new ArrayList<PolygonShape>(shapes.size());
        for (Vector<Vec2> vert : shapes) {
            PolygonShape polygon = new PolygonShape();
            Vec2[] va = new Vec2[vert.size()];
            for (int i = 0; i < va.length; i++) {
                // Vertices keep the image orientation, with y growing downward, and are only
                // multiplied by scale. For example, 250 px at scale 0.01 becomes 2.5.
                va[i] = vert.get(i).mul(scale);

            }
            try {
                // Polygons that box2d refuses are skipped, so the list can be shorter than the
                // decomposition or empty.
                polygon.set(va, va.length);
            } catch (Throwable e) {
                // the shape cannot be handled by b2d polygon shape
                System.err.println("disposing polygon");
                continue;
            }
            polygonShapes.add(polygon);

        }

        return polygonShapes;
    }

    /**
     * @param target color
     * @param bi     image
     * @return area covered by all pixels differing from the target color
     */
    private Area getOutline(Color target, BufferedImage bi) {
        GeneralPath gp = new GeneralPath();
        boolean cont = false;
        int targetRGB = target.getRGB();
        // Scans per column, and cont resets between columns. Only pixels that exactly equal opaque
        // black count as background.
        for (int xx = 0; xx < bi.getWidth(); xx++) {
            for (int yy = 0; yy < bi.getHeight(); yy++) {
                if (bi.getRGB(xx, yy) != targetRGB) {
                    if (!cont) {
                        gp.moveTo(xx, yy);
                    }
                    gp.lineTo(xx, yy);
                    gp.lineTo(xx, yy + 1);
                    gp.lineTo(xx + 1, yy + 1);
                    gp.lineTo(xx + 1, yy);
                    gp.lineTo(xx, yy);
                    cont = true;
                } else {
                    cont = false;
                }
            }
            cont = false;
        }
        gp.closePath();
        return new Area(gp);
    }

    /**
     * Paints the whole image white, then strokes the area boundary in black for the tracer.
     */
    private void drawOutline(BufferedImage o, Area a) {
        Graphics2D g = o.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, o.getWidth(), o.getHeight());
        g.setColor(Color.BLACK);
        g.draw(a);
        g.dispose();
    }
}
