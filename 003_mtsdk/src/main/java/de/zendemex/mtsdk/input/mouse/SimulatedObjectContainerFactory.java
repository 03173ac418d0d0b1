/*
 * Builds the scene-graph containers that draw simulated markers and fingers. A marker is a blue
 * text container labelled "M" plus its id, and a finger is a red circle drawn by its own onDraw.
 * Both are anchored at 0.5, 0.5 so that their position is their center, and both start fully
 * opaque.
 */
package de.zendemex.mtsdk.input.mouse;

import de.zendemex.mtsdk.core.canvas.EllipseMode;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIResolver;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.mtos.TextContainer;
import de.zendemex.mtsdk.mtos.TextStyle;

import java.awt.Color;

/**
 * Factory for MtContainers representing stuff to be simulated.
 * 
 * 
 */
class SimulatedObjectContainerFactory {
    private static final int MARKER_FILL_COLOR = Color.blue.getRGB();
    private static final int DEFAULT_MARKER_HEIGHT = 40;
    private static final int DEFAULT_MARKER_WIDTH = 40;
    private static final int MARKER_ID_TEXT_SIZE = 14;

    private static final double FINGER_RADIUS = 10.0;
    private static final int FINGER_FILL_COLOR = Color.red.getRGB();

    private final MtURIResolver uriResolver;

    public SimulatedObjectContainerFactory(MtURIResolver uriResolver) {
        this.uriResolver = uriResolver;
    }

    public Container createSimulatedMarkerContainer(int id, MtContainer template) {

        Container c = createMarkerTextContainer(id);

        c.setAnchorX(0.5);
        c.setAnchorY(0.5);
        c.setAlpha(1.0);
        c.setFillAlpha(1.0);

        c.setFillColor(MARKER_FILL_COLOR);

        // Without a template the marker keeps the 40x40 size set in createMarkerTextContainer and
        // its default rotation; with one, it copies the template's rotation, width and height.
        if (template != null) {
            c.setRotation(template.getRotation());
            c.setWidth(template.getWidth());
            c.setHeight(template.getHeight());
        }

        return c;
    }

    private TextContainer createMarkerTextContainer(int id) {
        TextContainer tc = new TextContainer();
        tc.setText("M" + id);
        tc.setWidth(DEFAULT_MARKER_WIDTH);
        tc.setHeight(DEFAULT_MARKER_HEIGHT);
        TextStyle textStyle = new TextStyle();
        textStyle.setColor(Color.white.getRGB());
        textStyle.setFontSize(MARKER_ID_TEXT_SIZE);
        textStyle.setTextAlign(TextStyle.TextAlign.CENTER);
        tc.addTextStyle(textStyle);
        return tc;
    }

    public Container createSimulatedFingerContainer() {
        Container c = createCircleFinger();

        c.setFillColor(FINGER_FILL_COLOR);
        c.setAnchorX(0.5);
        c.setAnchorY(0.5);
        c.setAlpha(1.0);
        c.setFillAlpha(1.0);

        return c;
    }

    private Container createCircleFinger() {
        Container c = new Container() {
            @Override
            public void onDraw(MtCanvas mtCanvas) {
                super.onDraw(mtCanvas);
                // super.onDraw runs first, and the circle is filled only while the container is
                // visible.
                if (!isVisible()) return;

                double fillAlpha = getFillAlpha();
                // Scales fill alpha times effective alpha to 0..255; with both at 1.0 this gives
                // 255, and with 0.5 and 0.8 it gives 102.
                int alpha = (int) (fillAlpha * getEffectiveAlpha() * 255);
                mtCanvas.fill(getFillColor(), alpha);
                float w = (float) getWidth() / 2;
                float h = (float) getHeight() / 2;
                // Center and radii are half the width and height in RADIUS mode, so a 20x20
                // container gets a circle of radius 10 that fills its bounds.
                mtCanvas.ellipse(w, h, w, h, EllipseMode.RADIUS);
            }
        };
        // The size is set to twice FINGER_RADIUS so the ellipse drawn in onDraw has radius
        // FINGER_RADIUS.
        c.setWidth(FINGER_RADIUS * 2);
        c.setHeight(FINGER_RADIUS * 2);

        return c;
    }
}
