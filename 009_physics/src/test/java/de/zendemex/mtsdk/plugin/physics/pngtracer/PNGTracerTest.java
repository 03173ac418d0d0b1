/*
 * Checks that PNGtoB2D turns the opaque pixels of an image drawn in code into JBox2D convex
 * polygons, leaving out translucent ones. It also checks that PNGTracerGUI prints such polygons as
 * XML in image pixels. Each test writes its PNG into a JUnit temporary directory, traces it with
 * an alpha threshold of 128, and probes the shapes with testPoint. Probe points are given in world
 * units.
 */
package de.zendemex.mtsdk.plugin.physics.pngtracer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JTextArea;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shapes traced from the alpha channel of a PNG: an opaque L with a translucent block (alpha 100)
 * in the corner the L leaves free.
 */
class PNGTracerTest {

    @TempDir
    Path dir;

    /**
     * The black L is a 60x160 bar at (20, 20) and a 160x60 foot at (20, 120). The red block at
     * (120, 20) has alpha 100, which is below the threshold of 128 used by the tests.
     */
    private File writeLShape() throws Exception {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(20, 20, 60, 160);
        g.fillRect(20, 120, 160, 60);
        g.setColor(new Color(255, 0, 0, 100));
        g.fillRect(120, 20, 60, 60);
        g.dispose();
        File f = dir.resolve("l.png").toFile();
        ImageIO.write(img, "png", f);
        return f;
    }

    /**
     * The identity transform tests the polygon vertices as they are, with no offset or rotation.
     */
    private static boolean inSomePolygon(List<PolygonShape> shapes, double x, double y) {
        Transform identity = new Transform();
        identity.setIdentity();
        for (PolygonShape s : shapes) {
            if (s.testPoint(identity, new Vec2((float) x, (float) y))) {
                return true;
            }
        }
        return false;
    }

    @Test
    void opaquePixelsBecomeConvexPolygonsAndTranslucentOnesDoNot() throws Exception {
        List<PolygonShape> shapes = new PNGtoB2D().createShape(writeLShape().getPath(), 128, 2, 0.01f);

        assertTrue(shapes.size() >= 2, "the L needs at least two convex pieces");
        // At 100 pixels per unit, (0.5, 1.0) is pixel (50, 100) in the bar and (1.5, 1.5) is (150,
        // 150) in the foot. (1.5, 0.5) is (150, 50) in the red block, and (1.0, 1.0) is (100,
        // 100), which lies in neither black rectangle.
        assertTrue(inSomePolygon(shapes, 0.5, 1.0), "upright bar of the L");
        assertTrue(inSomePolygon(shapes, 1.5, 1.5), "foot of the L");
        assertFalse(inSomePolygon(shapes, 1.5, 0.5), "translucent block below the threshold");
        assertFalse(inSomePolygon(shapes, 1.0, 1.0), "transparent inner corner");
    }

    @Test
    void topRowOfEachColumnStaysInTheShape() throws Exception {
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(10, 10, 80, 40);
        g.dispose();
        File f = dir.resolve("rect.png").toFile();
        ImageIO.write(img, "png", f);

        List<PolygonShape> shapes = new PNGtoB2D().createShape(f.getPath(), 128, 2, 0.01f);

        // 0.105 is the middle of pixel row 10, the first opaque row, so this fails if the tracing
        // drops that row.
        assertTrue(inSomePolygon(shapes, 0.5, 0.105), "the top pixel row (10) of the rectangle");
    }

    @Test
    void guiPrintsPolygonElementsInImagePixels() throws Exception {
        PNGTracerGUI gui = new PNGTracerGUI();
        try {
            gui.loadNewImage(writeLShape());
            String xml = findTextArea(gui.getContentPane()).getText();
            assertTrue(xml.startsWith("<physics:Polygon><physics:vertices>"), xml);
            // Tags are replaced by spaces, and every signed or decimal number left is collected as
            // one vertex coordinate.
            Matcher m = Pattern.compile("-?[0-9.]+").matcher(xml.replaceAll("<[^>]*>", " "));
            int count = 0;
            while (m.find()) {
                double v = Double.parseDouble(m.group());
                // The range 15 to 185 allows 5 pixels around the L's extent of 20 to 179.
                assertTrue(v >= 15 && v <= 185, "vertex coordinate " + v + " outside the L");
                count++;
            }
            // Twelve numbers are six x/y pairs.
            assertTrue(count >= 12, xml);
        } finally {
            // Disposed in finally, so the window closes even when an assertion fails.
            gui.dispose();
        }
    }

    /**
     * Depth-first search of the Swing component tree that returns the first JTextArea found, or
     * null. A null result makes the getText call fail with NullPointerException.
     */
    private static JTextArea findTextArea(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextArea) {
                return (JTextArea) child;
            }
            if (child instanceof Container) {
                JTextArea found = findTextArea((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
