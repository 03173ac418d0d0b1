/*
 * Holds an x and y position that, after the container's first draw, eases toward new coordinates
 * over successive update() calls rather than jumping. setX and setY always record the target; they
 * write the coordinate directly only before the first onBeforeTransform call or when that axis's
 * smoothing factor is zero. update() blends the current coordinate with the target each call and
 * sets it exactly once the gap is 0.01 or less. If message sending is switched on, any update()
 * that moved a coordinate distributes one position update message through the container's project.
 */
package de.zendemex.mtsdk.plugin.layout.smoother;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeTransformedBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeUpdated;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.Position;

/**
 * Provides the functionality of a {@link Position} object attached to a container, but automatically smoothes transitions without any further
 * configuration.
 */
public class SmoothedPosition extends Position implements MtExtension, MtScriptable, MtToBeTransformedBeforeContainer, MtToBeUpdated {

    private static final String ACTION_POSITION_UPDATE = "ACTION_POSITION_UPDATE";
    
    /**
     * Set by the first onBeforeTransform call; until then, positions set during setup are applied
     * without a transition.
     */
    private boolean hasBeenDrawn = false;

    /**
     * Weight given to the current coordinate per update, where 0 means no smoothing. With 0.5, x
     * at 0 and a target of 10, updates give 5, 7.5, 8.75 and so on.
     */
    private double smoothingX = 0.0;
    private double smoothingY = 0.0;

    /**
     * Initialised from the inherited position, so no movement happens until a setter changes the
     * target.
     */
    private double targetX = getX();
    private double targetY = getY();
    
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
        if (targetX != getX()) {
            // Within 0.01 of the target the coordinate is set to it exactly, so the repeated
            // blending stops.
            if (Math.abs(targetX - getX()) > 0.01) {
                super.setX(smoothingX * getX() + (1 - smoothingX) * targetX);
            } else {
                super.setX(targetX);
            }
            // Raised for both the blending step and the final snap, so listeners also see the last
            // step.
            moved = true;
        }
        
        if (targetY != getY()) {
            if (Math.abs(targetY - getY()) > 0.01) {
                super.setY(smoothingY * getY() + (1 - smoothingY) * targetY);
            } else {
                super.setY(targetY);
            }
            moved = true;
        }
        
        // At most one message per update() call, even when both axes moved.
        if(moved && sendUpdateMessages) {
            sendUpdateMessage();
        }
    }

    private void sendUpdateMessage() {
        // Skips the message when the extension is not attached to a container or that container
        // has no project.
        if(container != null) {
            if(container.getProject() != null) {
                container.getProject().distributeMessage(new ActionMessage(ACTION_POSITION_UPDATE, this.container));
            }
        }
        
    }
    
    /******************************
     * Intercepted getters and setters
     ******************************/

    @Override
    public void setX(double x) {
        targetX = x;
        // Writes through before the first draw or when x does not smooth; otherwise only the
        // target changes and update() moves toward it.
        if (!hasBeenDrawn || !isSmoothingX()) {
            super.setX(x);
        }
    }

    private boolean isSmoothingX() {
        return smoothingX != 0.0;
    }

    @Override
    public void setY(double y) {
        targetY = y;
        if (!hasBeenDrawn || !isSmoothingY()) {
            super.setY(y);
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
        return "position";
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
