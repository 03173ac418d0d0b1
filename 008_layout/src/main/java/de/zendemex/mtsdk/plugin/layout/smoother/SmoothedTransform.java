/*
 * Wraps a rotation and a scale so that, after the container's first draw, changes ease in over
 * successive update() calls instead of jumping. The setters always store a target and apply it
 * immediately only before the first onBeforeTransform call or when the matching smoothing factor
 * is zero. update() blends the current value with the target each call and snaps once the gap is
 * small enough: 0.01 for rotation, 0.001 for scale. Before and during a smoothed rotation the
 * target is shifted by whole turns so the rotation takes the shorter way round. Rotation and scale
 * each have their own message switch, and a message is distributed for every update() in which
 * that value changed.
 */
package de.zendemex.mtsdk.plugin.layout.smoother;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeTransformedBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeUpdated;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.Transform;

/**
 * Provides the functionality of a {@link Transform} object attached to a container, but automatically smoothes transitions without any further
 * configuration.
 */
public class SmoothedTransform extends Transform implements MtExtension, MtScriptable, MtToBeTransformedBeforeContainer, MtToBeUpdated {

    private static final String ACTION_TRANSFORM_ROTATION_UPDATE = "ACTION_TRANSFORM_ROTATION_UPDATE";
    private static final String ACTION_TRANSFORM_SCALE_UPDATE = "ACTION_TRANSFORM_SCALE_UPDATE";
    
    /**
     * False until the first onBeforeTransform call; until then, setRotation and setScale apply
     * their values at once.
     */
    private boolean hasBeenDrawn = false;

    /**
     * Share of the current value kept on each update; 0 turns smoothing off. With 0.5, a scale of
     * 1 and a target of 2, one update gives 1.5.
     */
    private double smoothingRotation = 0.0;
    private double smoothingScale = 0.0;

    /**
     * Start equal to the inherited values, so update() does nothing until a setter changes a
     * target.
     */
    private double targetRotation = getRotation();
    private double targetScale = getScale();
    
    private boolean sendRotationUpdateMessages = false;
    private boolean sendScaleUpdateMessages = false;
    
    /******************************
     * Draw callbacks
     ******************************/

    // Set up first position without transition
    public void onBeforeTransform(MtContainer containingContainer, MtCanvas canvas) {
        hasBeenDrawn = true;
    }

    /******************************
     * Update callbacks
     ******************************/

    public void update() {
        if (targetRotation != getRotation()) {
            if (Math.abs(targetRotation - getRotation()) > 0.01) {
                // After the blend the target is checked again, so a gap over 180 degrees is
                // corrected before the next step.
                super.setRotation(smoothingRotation * getRotation() + (1 - smoothingRotation) * targetRotation);
                adjustTargetRotation();
            } else {
                super.setRotation(targetRotation);
            }
            // Sent for the snapping step as well as for blending steps, and independently of the
            // scale message.
            if(sendRotationUpdateMessages) {
                sendMessage(ACTION_TRANSFORM_ROTATION_UPDATE);
            }
        }
        
        if (targetScale != getScale()) {
            // Scale uses a finer snap threshold than rotation, 0.001 instead of 0.01.
            if (Math.abs(targetScale - getScale()) > 0.001) {
                super.setScale(smoothingScale * getScale() + (1 - smoothingScale) * targetScale);
            } else {
                super.setScale(targetScale);
            }
            if(sendScaleUpdateMessages) {
                sendMessage(ACTION_TRANSFORM_SCALE_UPDATE);
            }
        }
    }

    private void sendMessage(String type) {
        if(container != null) {
            if(container.getProject() != null) {
                container.getProject().distributeMessage(new ActionMessage(type, this.container));
            }
        }
    }
    
    /******************************
     * Intercepted getters and setters
     ******************************/

    @Override
    public void setRotation(double rotation) {
        targetRotation = rotation;
        // A direct set uses the raw angle; the full-turn shift is applied only when the change
        // will be smoothed.
        if (!hasBeenDrawn || !isSmoothingRotation()) {
            super.setRotation(rotation);
        } else {
            adjustTargetRotation();
        }
    }

    // Shifts the target by full turns so the smoothing takes the shorter way round
    private void adjustTargetRotation() {
        // Example: current 350 and target 10 differ by 340, so the target moves by
        // round(340/360)*360 = 360 to 370, and smoothing turns 20 degrees forward instead of 340
        // back. For current 10 and target 350, the shift is -360, giving -10.
        if (Math.abs(getRotation() - targetRotation) > 180.0) {
            targetRotation += Math.round((getRotation() - targetRotation) / 360.0) * 360;
        }
    }

    private boolean isSmoothingRotation() {
        return smoothingRotation != 0.0;
    }

    @Override
    public void setScale(double scale) {
        // The value is applied immediately only before the first draw or when scale does not
        // smooth; otherwise update() moves toward the stored target.
        targetScale = scale;
        if (!hasBeenDrawn || !isSmoothingScale()) {
            super.setScale(scale);
        }
    }

    private boolean isSmoothingScale() {
        return smoothingScale != 0.0;
    }

    /******************************
     * Maschinery
     ******************************/

    @Override
    public String getScopeName() {
        return "transform";
    }

    @Override
    public String getXsdFileName() {
        return "smoother";
    }

    /******************************
     * Regular Getters and Setters
     ******************************/

    public double getSmoothingRotation() {
        return smoothingRotation;
    }

    public void setSmoothingRotation(double smoothingRotation) {
        this.smoothingRotation = smoothingRotation;
    }

    public double getSmoothingScale() {
        return smoothingScale;
    }

    public void setSmoothingScale(double smoothingScale) {
        this.smoothingScale = smoothingScale;
    }
    
    public boolean isSendRotationUpdateMessages() {
        return sendRotationUpdateMessages;
    }

    public void setSendRotationUpdateMessages(boolean sendRotationUpdateMessages) {
        this.sendRotationUpdateMessages = sendRotationUpdateMessages;
    }

    public boolean isSendScaleUpdateMessages() {
        return sendScaleUpdateMessages;
    }

    public void setSendScaleUpdateMessages(boolean sendScaleUpdateMessages) {
        this.sendScaleUpdateMessages = sendScaleUpdateMessages;
    }
}
