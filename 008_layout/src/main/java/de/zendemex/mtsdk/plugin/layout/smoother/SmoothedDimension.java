/*
 * Keeps a width and height that, once the container has been drawn, glide toward newly set values
 * instead of jumping to them. The setters record a target, and before the first draw or while an
 * axis has a zero smoothing factor they also apply it at once. Each update() call then moves the
 * applied value part of the way toward the target, and snaps to it once the gap is 0.01 or less.
 * onBeforeTransform only flips the drawn flag, so values set during setup take effect without a
 * transition. When enabled, every update() that changes a value distributes a dimension update
 * message through the container's project.
 */
package de.zendemex.mtsdk.plugin.layout.smoother;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeTransformedBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeUpdated;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.Dimension;

/**
 * Provides the functionality of a {@link Dimension} object attached to a container, but automatically smoothes transitions without any further
 * configuration.
 */
public class SmoothedDimension extends Dimension implements MtExtension, MtScriptable, MtToBeTransformedBeforeContainer, MtToBeUpdated {

    private static final String ACTION_DIMENSION_UPDATE = "ACTION_DIMENSION_UPDATE";
    
    /**
     * Stays false until the first onBeforeTransform call; while it is false, setWidth and
     * setHeight write straight through to the superclass.
     */
    private boolean hasBeenDrawn = false;

    /**
     * Share of the current value kept on each update; 0 turns smoothing off for that axis. With
     * 0.8, a width of 100 and a target of 200, one update gives 0.8*100 + 0.2*200 = 120, the next
     * 136.
     */
    private double smoothingX = 0.0;
    private double smoothingY = 0.0;

    /**
     * Starts equal to the inherited width, so update() finds nothing to do until a setter changes
     * the target.
     */
    private double targetWidth = getWidth();
    private double targetHeight = getHeight();
    
    private boolean sendUpdateMessages = false;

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
        boolean moved = false;
        if (targetWidth != getWidth()) {
            // The blend only approaches the target, so once the gap is 0.01 or less the value is
            // set to the target exactly, which ends the inequality check above.
            if (Math.abs(targetWidth - getWidth()) > 0.01) {
                super.setWidth(smoothingX * getWidth() + (1 - smoothingX) * targetWidth);
            } else {
                super.setWidth(targetWidth);
            }
            // Also set in the snapping branch, so the final step produces a message too.
            moved = true;
        }
        
        if (targetHeight != getHeight()) {
            if (Math.abs(targetHeight - getHeight()) > 0.01) {
                super.setHeight(smoothingY * getHeight() + (1 - smoothingY) * targetHeight);
            } else {
                super.setHeight(targetHeight);
            }
            moved = true;
        }
        
        if(moved && sendUpdateMessages) {
            sendUpdateMessage();
        }
    }
    
    private void sendUpdateMessage() {
        // Without a container, or without a project on it, no message is sent and nothing else
        // happens.
        if(container != null) {
            if(container.getProject() != null) {
                container.getProject().distributeMessage(new ActionMessage(ACTION_DIMENSION_UPDATE, this.container));
            }
        }
        
    }
    
    /******************************
     * Intercepted getters and setters
     ******************************/

    @Override
    public void setWidth(double width) {
        // The target is always stored, so a later update() can finish a pending move even if the
        // value was also applied here.
        targetWidth = width;
        // Applies immediately only before the first draw or when the width does not smooth;
        // otherwise update() carries the change out over later calls.
        if (!hasBeenDrawn || !isSmoothingX()) {
            super.setWidth(width);
        }
    }

    private boolean isSmoothingX() {
        return smoothingX != 0.0;
    }

    @Override
    public void setHeight(double height) {
        targetHeight = height;
        if (!hasBeenDrawn || !isSmoothingY()) {
            super.setHeight(height);
        }
    }

    private boolean isSmoothingY() {
        return smoothingY != 0.0;
    }

    /******************************
     * Maschinery
     ******************************/

    @Override
    public String getScopeName() {
        return "dimension";
    }

    @Override
    public String getXsdFileName() {
        return "smoother";
    }

    /******************************
     * Regular Getters and Setters
     ******************************/

    public double getSmoothingX() {
        return smoothingX;
    }

    public void setSmoothingX(double smoothingX) {
        this.smoothingX = smoothingX;
    }

    public double getSmoothingY() {
        return smoothingY;
    }

    public void setSmoothingY(double smoothingY) {
        this.smoothingY = smoothingY;
    }
    
    public boolean isSendUpdateMessages() {
        return sendUpdateMessages;
    }

    public void setSendUpdateMessages(boolean sendUpdateMessages) {
        this.sendUpdateMessages = sendUpdateMessages;
    }

}
