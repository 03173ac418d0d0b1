package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

/**
 * Describes a slice in a chart.
 * 
 * @mtos-alias Segment
 * 
 * @mtos-tags Helper
 */
public class CircleSegment extends MtAttributeObjectBase implements MtExtension, MtScriptable {

    /**
     * By default a segment is opaque white, and both angles are 0.
     */
    private int color = 0xFFFFFF;

    private float alpha = 1;

    private float startAngle;

    private float endAngle;

    private String id;

    public CircleSegment() {
    }

    /**
     * Stores the values without notifying any carrier.
     */
    public CircleSegment(int color, float alpha, float startAngle, float endAngle, String id) {
        super();
        this.color = color;
        this.alpha = alpha;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.id = id;
    }

    /**
     * The id is also the scripting scope name. It is null if no id was given.
     */
    @Override
    public String getScopeName() {
        return (id);
    }

    @Override
    public String getXsdFileName() {
        return ("drawable");
    }

    /**
     * @return the alpha
     * @mtos-alias Alpha
     */
    public double getAlpha() {
        return alpha;
    }

    /**
     * @param alpha
     *            the alpha to set
     * @mtos-alias Alpha
     */
    public void setAlpha(double alpha) {
        // Alpha and angles are taken as double and stored as float, so the getters return the
        // rounded value.
        this.alpha = (float) alpha;
        onUpdate();
    }

    /**
     * @return the color
     * @mtos-alias Color
     */
    public int getColor() {
        return color;
    }

    /**
     * @param color
     *            the color to set
     * @mtos-alias Color
     */
    public void setColor(int color) {
        this.color = color;
        onUpdate();
    }

    /**
     * @return the id
     * @mtos-alias Id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     * @mtos-alias Id
     */
    public void setId(String id) {
        // Changing the id does not notify the carrier.
        this.id = id;
    }

    /**
     * Notifies the carrier only if it is a CircleSegmentChangeObserver and reports itself
     * initialized. Before that, the setters only update the fields.
     */
    private void onUpdate() {
        if (carrier instanceof CircleSegmentChangeObserver && carrier.isInitialized()) {
            ((CircleSegmentChangeObserver) carrier).CircleSegmentChanged(this);
        }
    }

    /**
     * @return the startAngle
     * @mtos-alias StartAngle
     */
    public double getStartAngle() {
        return startAngle;
    }

    /**
     * @param position
     *            the StartAngle to set
     * @mtos-alias StartAngle
     */
    public void setStartAngle(double position) {
        this.startAngle = (float) position;
        onUpdate();
    }

    /**
     * @return the endAngle
     * @mtos-alias EndAngle
     */
    public double getEndAngle() {
        return endAngle;
    }

    /**
     * @param endAngle
     *            EndAngle to set
     * @mtos-alias EndAngle
     */
    public void setEndAngle(double endAngle) {
        this.endAngle = (float) endAngle;
        onUpdate();
    }

}
