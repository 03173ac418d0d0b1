/*
 * Stores an object's rotation, scale and anchor, plus optional scale bounds and parent-restriction
 * flags, and applies rotation and scale to an MtCanvas around the anchor point. Rotation is
 * normalised and stored in the unit of ANGLE_CALCULATOR, which is degrees, and the Deg and Rad
 * accessors convert to and from that unit. The anchor is a child attribute object created in the
 * constructor, and its setters delegate to it. transform only uses scale, rotation and anchor; the
 * bounds and flags are just stored and returned here.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.mtos.util.AngleCalculator;

import java.util.Locale;

/**
 * Holds rotation, scale and anchor data and applies them to a canvas.
 */
public class Transform extends MtAttributeObjectBase implements MtAttributeObject {
    /**
     * Defines the unit of the stored rotation; transform passes the stored value straight to
     * rotateDegree, which relies on this being degrees.
     */
    private static final AngleCalculator ANGLE_CALCULATOR = AngleCalculator.DEG;

    private Anchor anchor;
    private double rotation = 0d;
    private double scale = 1d;

    /**
     * Null means no bound; these limits are not applied by setScale, which stores any value.
     */
    private Double scaleMin = null;
    private Double scaleMax = null;

    private boolean restrictAnchorToParent = false;
    private boolean restrictBBToParent = false;

    public Transform() {
        // Registers a default anchor as a child attribute object so that the anchor-delegating
        // methods have an object to call.
        setAnchor(new Anchor());
    }

    public Anchor getAnchor() {
        return anchor;
    }

    /**
     * Unregisters the previous anchor before registering the new one. Passing null leaves no
     * anchor, and the anchor getters and setters below then have nothing to delegate to.
     */
    public void setAnchor(Anchor a) {
        if (this.anchor != null)
            removeAttributeObject(this.anchor);

        this.anchor = a;

        if (this.anchor != null)
            addAttributeObject(this.anchor);
    }

    @Override
    protected String parametersToString() {
        return String.format(Locale.ENGLISH, "rotate = %.2f, scale = %.2f, " + anchor, rotation, scale);
    }

    public void setRotation(double rotation) {
        // Every rotation passes through this normalisation, including values coming from
        // setRotationDeg and setRotationRad.
        this.rotation = ANGLE_CALCULATOR.getNormalizedAngle(rotation);
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public double getRotation() {
        return rotation;
    }

    public double getRotationDeg() {
        // Converts from the internal unit to degrees; with the internal unit already degrees this
        // returns the normalised value.
        return ANGLE_CALCULATOR.convertTo(AngleCalculator.DEG, rotation);
    }

    public double getRotationRad() {
        return ANGLE_CALCULATOR.convertTo(AngleCalculator.RAD, rotation);
    }

    public void setRotationDeg(double deg) {
        // Converts the argument into the internal unit first, then normalises it through
        // setRotation.
        this.setRotation(ANGLE_CALCULATOR.convertFrom(AngleCalculator.DEG, deg));
    }

    public void setRotationRad(double rotation) {
        this.setRotation(ANGLE_CALCULATOR.convertFrom(AngleCalculator.RAD, rotation));
    }

    public double getScale() {
        return scale;
    }

    /**
     * Anchor coordinates are fractions of the object's size, as transform multiplies them by the
     * width and height.
     */
    public double getAnchorX() {
        return anchor.getX();
    }

    public void setAnchorX(double x) {
        anchor.setX(x);
    }

    public void setAnchorX(String x) {
        anchor.setX(x);
    }

    public double getAnchorY() {
        return anchor.getY();
    }

    public void setAnchorY(double y) {
        anchor.setY(y);
    }

    public void setAnchorY(String y) {
        anchor.setY(y);
    }

    public boolean isAnchorFlexible() {
        return anchor.isFlexible();
    }

    public void setAnchorFlexible(boolean flexible) {
        anchor.setFlexible(flexible);
    }

    public boolean isScaleMinSet() {
        return scaleMin != null;
    }

    public void disableScaleMin() {
        scaleMin = null;
    }

    public Double getScaleMin() {
        return scaleMin;
    }

    public void setScaleMin(Double scaleMin) {
        this.scaleMin = scaleMin;
    }

    public boolean isScaleMaxSet() {
        return scaleMax != null;
    }

    public void disableScaleMax() {
        scaleMax = null;
    }

    public Double getScaleMax() {
        return scaleMax;
    }

    public void setScaleMax(Double scaleMax) {
        this.scaleMax = scaleMax;
    }

    public boolean isRestrictAnchorToParent() {
        return restrictAnchorToParent;
    }

    public void setRestrictAnchorToParent(boolean restrictAnchorToParent) {
        this.restrictAnchorToParent = restrictAnchorToParent;
    }

    public boolean isRestrictBBToParent() {
        return restrictBBToParent;
    }

    public void setRestrictBBToParent(boolean restrictBBToParent) {
        this.restrictBBToParent = restrictBBToParent;
    }

    /**
     * Applies translation, scale and rotation to the canvas.
     * The operations are concatenated with the previous operations on the canvas.
     * Anchor is taken into account.
     *
     * @param mtCanvas the canvas
     * @param rX the x-offset
     * @param rY the y-offset
     * @param rW the width
     * @param rH the height
     */
    public void transform(MtCanvas mtCanvas, double rX, double rY, double rW, double rH) {
        // Worked example: rX=10, rY=20, rW=100, rH=50 and anchor (0.5, 0.5) give xA=50 and yA=25,
        // so the canvas is translated by (60, 45), scaled, rotated, and translated by (-50, -25).
        float x = (float) rX;
        float y = (float) rY;

        float s = (float) getScale();
        float angle = (float) getRotation();

        // anchor position relative to the object's size
        float xA = (float) getAnchorX() * (float) rW;
        float yA = (float) getAnchorY() * (float) rH;

        // Moves the origin onto the anchor point in parent coordinates so that the scale and
        // rotation that follow pivot around it.
        mtCanvas.translate(x + xA, y + yA);
        mtCanvas.scale(s);

        // The stored rotation is in degrees, which is why the degree variant is called.
        mtCanvas.rotateDegree(angle);
        // Runs after scale and rotation, so this offset is in the transformed space. The local
        // point (xA, yA) therefore lands exactly on (x + xA, y + yA) for any scale or angle; doing
        // it earlier would move the pivot.
        mtCanvas.translate(-xA, -yA);
    }
}
