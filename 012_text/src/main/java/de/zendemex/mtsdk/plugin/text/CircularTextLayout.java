/*
 * Lays text along a circular arc using an effect that runs after line layout. The effect first
 * sums every character advance, then walks an angle rightward from the top of the circle, setting
 * each character's x, y and rotation. The summed length is written back to textLength, so
 * getTextLength reports it once layout has run.
 */
package de.zendemex.mtsdk.plugin.text;

import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.typography.TextLayoutEffect;
import de.zendemex.mtsdk.core.typography.layout.Line;
import de.zendemex.mtsdk.core.typography.layout.TextLayoutMaster;
import de.zendemex.mtsdk.mtos.TextEffect;

import java.util.List;

/**
 * TextLayout that arranges the Text on a circular arc.
 *
 */
public class CircularTextLayout extends TextEffect implements MtExtension {

    /**
     * The start is moved left of the top by factor times text length over radius, so LEFT starts
     * at the top, RIGHT ends there and CENTER straddles it.
     */
    public static enum Align {
        LEFT(0), CENTER(0.5), RIGHT(1);
        final double factor;

        private Align(double factor) {
            this.factor = factor;
        }
    }

    private double radius = 0;
    private Align align = Align.LEFT;
    private double textLength = 0;

    @Override
    public TextLayoutEffect getLayoutEffect() {
        return new TextLayoutEffect() {
            @Override
            public void apply(List<Line> lines) {
                double radius=CircularTextLayout.this.radius;
                // Reset before summing so that repeated layouts don't accumulate. Characters of
                // all lines are counted because all lines share one arc.
                textLength = 0;
                for (Line l : lines)
                    for (de.zendemex.mtsdk.core.typography.layout.Character c : l.getChars())
                        textLength += c.advanceX;
                // Example: radius 100, total advance 50 and CENTER give pos = π/2 + 0.25. The run
                // then spans 0.5 rad and ends at π/2 − 0.25. Radius must be non-zero; the default
                // 0 makes these divisions infinite or NaN.
                double pos = Math.PI / 2 + align.factor * textLength / radius;
                for (Line l : lines)
                    for (de.zendemex.mtsdk.core.typography.layout.Character c : l.getChars()) {
                        double cos = Math.cos(pos);
                        double sin = Math.sin(pos);
                        // x is replaced, while y gets the drop below the circle's top (0 at π/2)
                        // added to the offset from line layout. The rotation follows the tangent
                        // and is 0 degrees at the top.
                        c.x = cos * radius;
                        c.y += (1 - sin) * radius;
                        c.angle = Math.toDegrees(Math.atan2(-cos, sin));
                        pos -= c.advanceX / radius;
                    }
            }
        };
    }

    @Override
    public TextLayoutMaster getLayoutMaster() {
        return null;
    }

    /**
     * @return the radius
     */
    public double getRadius() {
        return radius;
    }

    /**
     * @param radius the radius to set
     */
    public void setRadius(double radius) {
        this.radius = radius;
    }

    /**
     * @return the align
     */
    public Align getAlign() {
        return align;
    }

    /**
     * @param align the align to set
     */
    public void setAlign(Align align) {
        this.align = align;
    }

    /**
     * @return the length of the text.
     *
     * This value is only valid when the layout process is finished.
     */
    public double getTextLength() {
        return textLength;
    }

    @Override
    public String getXsdFileName() {
        return "text";
    }

}
