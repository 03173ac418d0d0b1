/*
 * Turns an image into convex Box2D polygons and shows each stage side by side. Loading an image
 * goes through setImage, which sizes the working buffers by the margin and runs calculate.
 * calculate thresholds the image into imageTwoTone, unions its non-black pixels into an Area, and
 * strokes that Area onto imageOutline. It then traces and simplifies the outline, decomposes it
 * into convex pieces, draws a preview, shifts the pieces back by the margin and test-builds them
 * in a Box2D world before writing XML. The threshold and simplification sliders rerun calculate
 * directly; the margin slider goes through setImage, because the buffer sizes depend on it.
 */
package de.zendemex.mtsdk.plugin.physics.pngtracer;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

/**
 * Swing frame holding the sliders, four preview labels, the XML output area and the shared Box2D
 * world used for validation.
 */
public class PNGTracerGUI extends JFrame {

    private static final long serialVersionUID = 1L;

    //scale from pixels to box2d units
    private final float worldScale = 0.01f;

    /**
     * Prefix of the window title; loadNewImage appends the file name.
     */
    private static final String frameTitle = "PNG to B2D";

    private final JToolBar toolBar = new JToolBar();

    //alpha threshold
    private final JSlider treshold = new JSlider(JSlider.HORIZONTAL, 0, 255, 128);
    //simplification
    private final JSlider DPepsilon = new JSlider(JSlider.HORIZONTAL, 1, 20, 10);
    //distance ot border
    private final JSlider Margin = new JSlider(JSlider.HORIZONTAL, 0, 10, 0);

    /**
     * Shows the loaded image scaled to fit the preview box.
     */
    private final JLabel originalLabel = new JLabel();
    private final JLabel labelTwoTone = new JLabel();
    private final JLabel labelOutline = new JLabel();
    private final JLabel labelFinal = new JLabel();
    /**
     * Turns red with "busy" or "error" while calculate runs or fails, and green with "ok" on
     * success; the constructor replaces this instance with a new label.
     */
    private JLabel labelBusy = new JLabel();

    //the image
    private BufferedImage image;

    //images for visualization
    private BufferedImage imageOutline;
    /**
     * Reallocated by setImage at image size plus twice the margin, so calculate must not draw into
     * it before an image is set.
     */
    private BufferedImage imageTwoTone;
    /**
     * Cleared to white and redrawn on every successful calculate run, before the margin is
     * subtracted, so its coordinates include the margin.
     */
    private BufferedImage finalMeshImg;

    //box2d check
    private final World world = new World(new Vec2(0, 0));

    //xml: copy&paste according to Physics support library
    private final JTextArea xmlResultArea = new JTextArea();
    /**
     * Receives the XML text produced by updateFixtureXML.
     */
    private final JScrollPane xmlScroller = new JScrollPane(xmlResultArea);

    /**
     * Keeps the last loaded file selected, so the next dialog opens in the same place.
     */
    private final JFileChooser chooser = new JFileChooser();

    public PNGTracerGUI() {
        setSize(1000, 800);
        world.setAllowSleep(false);

        JPanel images = new JPanel();
        JPanel gui = new JPanel(new BorderLayout(3, 3));
        JPanel originalImage = new JPanel(new BorderLayout(2, 2));
        JPanel controls = new JPanel(new GridBagLayout());

        JLabel tresholdVal = new JLabel();
        tresholdVal.setText("" + treshold.getValue());
        treshold.setBorder(BorderFactory.createTitledBorder("alpha-threshold"));
        // The listener also fires during a drag, so the whole pipeline reruns for each
        // intermediate value.
        treshold.getModel().addChangeListener(
                new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        tresholdVal.setText("" + treshold.getValue());
                        calculate();
                    }
                }
        );
        JLabel DPEVal = new JLabel();
        DPEVal.setText("" + DPepsilon.getValue());
        DPepsilon.setBorder(BorderFactory.createTitledBorder("simplification factor (DP-Epsilon)"));
        DPepsilon.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                DPEVal.setText("" + DPepsilon.getValue());
                calculate();
            }
        });
        JLabel MarginVal = new JLabel();
        MarginVal.setText("" + Margin.getValue());
        Margin.setBorder(BorderFactory.createTitledBorder("extra Margin"));
        // A margin change alters the buffer sizes, so it reallocates through setImage; before any
        // image is loaded it only updates the label.
        Margin.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                MarginVal.setText("" + Margin.getValue());
                if (null != image) setImage(image);
            }
        });

        // No gridx or gridy is set, so every control lands in the same row; the threshold slider's
        // weight of 2 gives it twice the spare width of the other two sliders.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;

        c.weightx = 0;
        tresholdVal.setPreferredSize(new Dimension(50, 30));
        tresholdVal.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        controls.add(tresholdVal, c);
        c.weightx = 2;
        controls.add(treshold, c);
        c.weightx = 0;
        DPEVal.setPreferredSize(new Dimension(50, 30));
        DPEVal.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        controls.add(DPEVal, c);
        c.weightx = 1;
        controls.add(DPepsilon, c);
        c.weightx = 0;
        MarginVal.setPreferredSize(new Dimension(50, 30));
        MarginVal.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        controls.add(MarginVal, c);
        c.weightx = 1;
        controls.add(Margin, c);
        labelBusy = new JLabel();
        labelBusy.setBackground(Color.RED);
        labelBusy.setText("busy");
        labelBusy.setOpaque(true);
        c.weightx = 0;
        labelBusy.setPreferredSize(new Dimension(50, 30));
        controls.add(labelBusy, c);


        gui.add(controls, BorderLayout.NORTH);

        originalImage.add(originalLabel);
        images.setLayout(new GridBagLayout());
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTH;
        images.add(originalImage, c);
        images.add(labelTwoTone, c);
        // Cloned so the scroller's span and fill settings do not leak into the constraints reused
        // for the lower labels.
        GridBagConstraints scrollerC = (GridBagConstraints) c.clone();
        scrollerC.gridwidth = GridBagConstraints.REMAINDER; //end row
        scrollerC.weightx = 2;
        scrollerC.weighty = 2;
        scrollerC.fill = GridBagConstraints.BOTH;
        // Spans both image rows: row 0 holds the original and two-tone previews, row 1 the outline
        // and final previews.
        scrollerC.gridheight = 2;
        images.add(xmlScroller, scrollerC);
        xmlScroller.setMinimumSize(new Dimension(200, 100));
        xmlScroller.setPreferredSize(new Dimension(200, 100));
        // Explicit cells place the outline under the original and the final mesh under the
        // two-tone image.
        c.gridy = 1;
        c.gridx = 0;
        images.add(labelOutline, c);
        c.gridx = 1;
        images.add(labelFinal, c);
        gui.add(images, BorderLayout.CENTER);

        toolBar.add(new LoadImageAction());

        setLayout(new BorderLayout());
        add(toolBar, BorderLayout.NORTH);
        add(gui, BorderLayout.CENTER);

        //the chooser
        chooser.setFileFilter(new FileFilter() {
            // Returns description of the file type.
            public String getDescription() {
                return ".png images";
            }

            // Determines whether the extension of the file is ".png".
            public boolean accept(File f) {
                // Directories must pass the filter, or the user could not navigate into them.
                return (f.getName().toLowerCase().endsWith(".png") || f.isDirectory());
            }
        });

    }

    private class LoadImageAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public LoadImageAction() {
            putValue(NAME, "Load Image");
        }

        public void actionPerformed(ActionEvent evt) {
            // Modal dialog; a decode or read failure is only printed, and the current image stays
            // loaded.
            int returnVal = chooser.showOpenDialog(PNGTracerGUI.this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    File file = chooser.getSelectedFile();
                    loadNewImage(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The title is set before decoding, so a failed decode still shows the new name.
     */
    public void loadNewImage(File f) throws IOException {
        setTitle(frameTitle + "   " + f.getName());
        BufferedImage image = ImageIO.read(f);
        // ImageIO.read returns null when no reader handles the format; turning that into an
        // IOException keeps null out of setImage.
        if (image == null) throw new IOException("cannot decode " + f.getName());
        setImage(image);
        chooser.setSelectedFile(f);
    }

    /**
     * Allocates all three working buffers before calling calculate, which draws into them.
     * Example: a 100x50 image with margin 3 gives extra = 6, so the buffers are 106x56.
     */
    private void setImage(BufferedImage image) {
        this.image = image;
        int extra = 2 * Margin.getValue();
        imageTwoTone = new BufferedImage(image.getWidth() + extra, image.getHeight() + extra, BufferedImage.TYPE_INT_ARGB);
        imageOutline = new BufferedImage(image.getWidth() + extra, image.getHeight() + extra, BufferedImage.TYPE_INT_RGB);
        finalMeshImg = new BufferedImage(image.getWidth() + extra, image.getHeight() + extra, BufferedImage.TYPE_INT_ARGB);
        calculate();
        updateImageLabels();
    }

    /**
     * Fits the previews into a 275x400 box while keeping the aspect ratio. Example: 200x100 has
     * aspect 2, and 275/2 = 137.5 fits under 400, so the size is 275x137. For 100x400 the aspect
     * is 0.25 and 275/0.25 = 1100 is too tall, so the size is 100x400.
     */
    private void updateImageLabels() {
        double aspect = (double) image.getWidth() / image.getHeight();
        int scaledWidth = 275;
        int scaledHeight = 400;
        if (scaledHeight >= scaledWidth / aspect) {
            scaledHeight = (int) (scaledWidth / aspect);
        } else {
            scaledWidth = (int) (scaledHeight * aspect);
        }
        Image imageScaled = image.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_SMOOTH);
        Image twoToneScaled = imageTwoTone.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_SMOOTH);
        Image outLineScaled = imageOutline.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_SMOOTH);
        Image finalMeshScaled = finalMeshImg.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_SMOOTH);

        originalLabel.setIcon(new ImageIcon(imageScaled));
        labelTwoTone.setIcon(new ImageIcon(twoToneScaled));
        labelOutline.setIcon(new ImageIcon(outLineScaled));
        labelFinal.setIcon(new ImageIcon(finalMeshScaled));
    }

    /**
     * Runs the full pipeline synchronously. Any Throwable, including Errors from Box2D, stops it,
     * sets the label to "error" and leaves the previews without the final refresh.
     */
    private void calculate() {
        labelBusy.setBackground(Color.RED);
        labelBusy.setText("busy");
        try {
            drawImageIntoTwoTone();
            labelTwoTone.repaint();
            // Black is the background, because drawImageIntoTwoTone clears to black before drawing
            // the filtered image.
            Area areaOutline = getOutline(Color.BLACK, imageTwoTone);
            drawOutlineOntoImageOutline(areaOutline);
            OutlineTracer ot = new OutlineTracer();
            DouglasPeucker dp = new DouglasPeucker();
            ArrayList<Point2D.Double> p = ot.traceOutline(imageOutline, true);

            // The integer slider value, 1 to 20, is passed directly as the Douglas-Peucker
            // epsilon.
            Point2D.Double[] arr = dp.simplify(p.toArray(new Point2D.Double[p.size()]), DPepsilon.getValue());
            ConvexDecomposition sc = new ConvexDecomposition();
            sc.convert(arr);
            Vector<Vector<Vec2>> shape = sc.getDecomposition();
            // Raising an exception sends a missing decomposition down the same error path as any
            // other failure.
            if (null == shape) throw new Exception("no shape calculated");
            // Must run before subtractMargin so the vertices still line up with the padded preview
            // buffer.
            drawComputedFinalMeshImage(arr, shape);
            // Shifts the Vec2 objects in place. Example: with margin 3, vertex (10,5) becomes
            // (7,2), back in original image coordinates.
            subtractMargin(shape);

            // Scales pixels to world units; at 0.01, 100 px becomes 1 unit.
            checkBox2d(shape, worldScale);
        } catch (Throwable t) {
            System.err.println(t.getMessage());
            labelBusy.setText("error");
            rootPane.updateUI();
            return;
        }
        updateImageLabels();
        labelBusy.setBackground(Color.GREEN);
        labelBusy.setText("ok");
        rootPane.updateUI();

    }

    /**
     * shift vertices back by subtracting the margin value
     *
     * @param shape
     */
    private void subtractMargin(Vector<Vector<Vec2>> shape) {
        for (Vector<Vec2> polygon : shape) {
            for (Vec2 vector : polygon) {
                vector.x = vector.x - Margin.getValue();
                vector.y = vector.y - Margin.getValue();
            }
        }

    }

    /**
     * check if shapes can be applied in actual Box2D implementation
     *
     * @param shapes    to be checked
     * @param scale     to be applied to the vertices
     * @throws Exception if shapes cannot be applied in actual Box2D implementation
     */
    private void checkBox2d(Vector<Vector<Vec2>> shapes, float scale) throws Exception {
        // Reverses the caller's vector in place, which also sets the order of the polygons in the
        // XML.
        Collections.reverse(shapes);
        BodyDef def = new BodyDef();
        def.type = BodyType.DYNAMIC;
        // Each check adds one temporary body to the shared world, destroyed when the check ends.
        Body body = world.createBody(def);
        List<FixtureDef> fixDefs = new LinkedList<FixtureDef>();
        for (Vector<Vec2> vert : shapes) {
            PolygonShape polygon = new PolygonShape();
            Vec2[] va = new Vec2[vert.size()];
            for (int i = 0; i < va.length; i++) {
                // mul returns a new Vec2, so the scaled copies leave the decomposition's vertices
                // in pixel units.
                va[i] = vert.get(i).mul(scale);
            }
            try {
                // A polygon rejected here is skipped, not treated as fatal, so the XML may hold
                // fewer polygons than the decomposition.
                polygon.set(va, va.length);
            } catch (Throwable t) {
                System.err.println("disposing polygon");
                continue;
            }
            FixtureDef fdef = new FixtureDef();
            fdef.shape = polygon;
            //throws an Error (not an Exception!) if box2d not able to handle the shape
            //--> use Throwable
            try {
                // A fixture failure removes the body and aborts the whole check, so the XML area
                // keeps its previous text.
                body.createFixture(fdef);
            } catch (Throwable e) {
                world.destroyBody(body);
                throw new Exception("box2d check failed while creating fixture " + e);
            }
            fixDefs.add(fdef);

        }

        // Removing the body keeps the shared world empty between runs; the XML is written only
        // after every remaining fixture was created.
        world.destroyBody(body);
        updateFixtureXML(fixDefs, worldScale);
        System.out.println("box2d check successful");

    }

    /**
     * used to copy&paste the shape to the actual project
     *
     * @param fixDefs   the list of fixture definitions
     * @param worldScale to be applied
     */
    private void updateFixtureXML(List<FixtureDef> fixDefs, float worldScale) {
        StringBuffer sb = new StringBuffer();
        for (FixtureDef fDef : fixDefs) {
            PolygonShape shape = (PolygonShape) fDef.shape;
            sb.append("<physics:Polygon><physics:vertices>");
            for (int i = 0; i < shape.getVertexCount(); i++) {
                // Dividing by the scale turns world units back into pixels; at 0.01, 0.07 becomes
                // 7.
                Vec2 vec = shape.getVertex(i).mul(1.0f / worldScale);
                sb.append(vec.x + " " + vec.y + " ");
            }
            // Removes the trailing space left after the last coordinate.
            sb.deleteCharAt(sb.length() - 1);
            sb.append("</physics:vertices></physics:Polygon>\n");
        }
        xmlResultArea.setText(sb.toString());
    }

    /**
     * draw actual vecotr information calculated for the final image
     *
     * @param poly
     * @param b2dshape
     */
    private void drawComputedFinalMeshImage(Point2D.Double[] poly, Vector<Vector<Vec2>> b2dshape) {
        Graphics2D g = finalMeshImg.createGraphics();
        g.setColor(Color.WHITE);
        // Clears the previous run's drawing.
        g.fillRect(0, 0, finalMeshImg.getWidth(), finalMeshImg.getHeight());

        GeneralPath gp = new GeneralPath();
        //original polygon
        gp.moveTo(poly[0].x, poly[0].y);
        g.setColor(Color.BLACK);
        for (int i = 1; i < poly.length; i++) {
            gp.lineTo(poly[i].x, poly[i].y);
        }
        gp.closePath();
        g.draw(gp);
        g.setColor(Color.RED);
        for (int i = 0; i < poly.length; i++) {
            g.fillOval((int) (poly[i].x) - 1, (int) (poly[i].y) - 1, 3, 3);
            // The index labels show the vertex order of the simplified outline.
            g.drawString("" + i, (int) (poly[i].x), (int) (poly[i].y));
        }

        // One path gathers every convex piece, so each draw call restrokes all pieces added so
        // far.
        GeneralPath gpsm = new GeneralPath();
        g.setColor(Color.BLUE);
        //shapesmesh
        for (Vector<Vec2> shape : b2dshape) {
            gpsm.moveTo(shape.get(0).x, shape.get(0).y);
            for (Vec2 vec : shape) {
                gpsm.lineTo(vec.x, vec.y);
                g.drawOval((int) vec.x - 2, (int) vec.y - 2, 5, 5);

            }
            gpsm.closePath();
            g.draw(gpsm);
        }
        g.dispose();
    }

    private void drawImageIntoTwoTone() {
        TwoToneFilter twoToneFilter = new TwoToneFilter(treshold.getValue());
        Graphics2D g = imageTwoTone.createGraphics();
        // The margin band and any pixel the filter leaves black both count as background in
        // getOutline.
        g.setBackground(Color.BLACK);
        g.clearRect(0, 0, imageTwoTone.getWidth(), imageTwoTone.getHeight());
        // Src replaces destination pixels, alpha included, instead of blending the filtered image
        // over the black fill.
        g.setComposite(AlphaComposite.Src);
        // The margin offset leaves a border of background around the shape on every side.
        g.drawImage(image, twoToneFilter, Margin.getValue(), Margin.getValue());
        g.dispose();
    }

    /**
     * @param target
     * @param bi
     * @return area covered by all pixels differing from the target color
     */
    private Area getOutline(Color target, BufferedImage bi) {
        GeneralPath gp = new GeneralPath();
        boolean cont = false;
        int targetRGB = target.getRGB();
        for (int xx = 0; xx < bi.getWidth(); xx++) {
            for (int yy = 0; yy < bi.getHeight(); yy++) {
                // Compares the full ARGB value, so only opaque black counts as background; a
                // different alpha counts as shape.
                if (bi.getRGB(xx, yy) != targetRGB) {
                    // Consecutive shape pixels down a column share one subpath, each adding a
                    // closed unit square.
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
            // Resetting at the end of each column stops the next column's first square from
            // joining the previous subpath.
            cont = false;
        }
        gp.closePath();
        // Area unions the overlapping squares. Example: pixels (2,3) and (2,4) merge into a 1x2
        // rectangle from (2,3) to (3,5).
        return new Area(gp);
    }

    private void drawOutlineOntoImageOutline(Area areaOutline) {
        if (!(areaOutline == null)) {
            Graphics2D g = imageOutline.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, imageOutline.getWidth(), imageOutline.getHeight());
            g.setColor(Color.BLACK);
            // Draws only the stroke, so imageOutline holds a thin black boundary on white, which
            // is what the tracer reads.
            g.draw(areaOutline);
            g.dispose();
        }
    }


    /**
     * @param args file to open
     */
    public static void main(String[] args) {
        PNGTracerGUI gui = new PNGTracerGUI();
        gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        gui.setLocationByPlatform(true);
        gui.setVisible(true);
        // An optional first argument is loaded after the window is visible; a load failure is only
        // printed.
        if (args.length != 0) {
            try {
                gui.loadNewImage(new File(args[0]));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
