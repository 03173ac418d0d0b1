package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitorAsync;
import de.zendemex.mtsdk.core.util.ContainerUtils;

import java.awt.geom.Point2D;

/**
 * Can be attached to a container tha has a Body attached to it in order to find out, whether the Body/Container falls off the world.
 */
public class BodyFallsOffWorld extends BodyAffectorAttributeObject {

    /**
     * An action, indicating that the body has fallen off the screen.
     */
    private static final String ACTION_BODY_FELL_OFF_WORLD = "ACTION_BODY_FELL_OFF_WORLD";

    public BodyFallsOffWorld() {
        super();
    }

    /**
     * The container counts as outside only when its whole box of unrotated width and height around
     * its center lies beyond the parent. With width 100, a center x of -51 is outside, while -49
     * still overlaps.
     */
    @Override
    protected void affectBody(Body body, org.jbox2d.dynamics.Body box2dBody, MtContainer container) {
        // check whether the container has been moved out of its parent
        final double wh = container.getWidth() / 2;
        final double hh = container.getHeight() / 2;
        Point2D centerPoint = ContainerUtils.containerToParent(container, new Point2D.Double(wh, hh));
        boolean isOutSide = centerPoint.getX() + wh < 0
                || centerPoint.getX() - wh > container.getParent().getWidth()
                || centerPoint.getY() + hh < 0
                || centerPoint.getY() - hh > container.getParent().getHeight();
        if (isOutSide) {
            // dispatch actionmessage and remove container
            container.getProject().acceptMtContainerVisitor(new MtContainerVisitorAsync() {
                @Override
                public void visit(MtContainer c) {
                    // Removal comes first, so message handlers see the container already removed.
                    removeFallenContainer(container, body);
                    c.getProject().distributeMessage(new ActionMessage(ACTION_BODY_FELL_OFF_WORLD, container));
                }
            });
        }
    }

    /**
     * Extend this class to alter the handling of the fallen container. This default implementation just removes the
     * container.
     *
     * @param container The container that has fallen off the world.
     * @param body The body that belongs to the container that has fallen off the earth.
     */
    protected void removeFallenContainer(MtContainer container, Body body) {
        // remove the container from the world container
        body.getWorldContainer().removeChild(container);
    }

}
