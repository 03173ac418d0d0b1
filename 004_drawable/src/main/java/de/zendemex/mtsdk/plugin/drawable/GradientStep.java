package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

/**
 * One colour stop of a gradient. Its drawable gives each step present at init its own renderer
 * slot.
 */
public class GradientStep extends MtAttributeObjectBase implements MtExtension, MtScriptable {

    /**
     * A new step has colour 0, alpha 0 and position 0.
     */
    private int color;

    private float alpha;

    private float position;

    private String id;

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
     * Notifies the carrier only if it is a GradientStepChangeObserver and reports itself
     * initialized.
     */
    private void onUpdate() {
        if (carrier instanceof GradientStepChangeObserver && carrier.isInitialized()) {
            ((GradientStepChangeObserver) carrier).GradientStepChanged(this);
        }
    }

    /**
     * @return the position
     * @mtos-alias Position
     */
    public double getPosition() {
        return position;
    }

    /**
     * @param position
     *            the Position to set
     * @mtos-alias Position
     */
    public void setPosition(double position) {
        // Stored as float, so getPosition returns the rounded value.
        this.position = (float) position;
        onUpdate();
    }
}
