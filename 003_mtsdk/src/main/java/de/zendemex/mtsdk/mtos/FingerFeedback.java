package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.canvas.EllipseMode;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtos.util.ColorPropertyCarrier;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This MTOS can be attached to a root-{@link Container} and will visualize touch events.
 * It can be configured with {@link ContainerReference}s to draw custom feedback
 * images into the scene efficiently.
 * Additionally the time and size of the feedback can be set individually.
 * <p/>
 * In order to behave identically to raw touch events {@link #setDurationMillis} to 0.
 * This will make the MTOS generate the feedback circles only for the actual
 * duration of touch events. Feedbacks raise up at touch down and lower at touch up.
 * With the standard value of 1000ms, it acts as if touches were persistent for some time after
 * release.
 */
public class FingerFeedback extends MtAttributeObjectBase implements ColorPropertyCarrier, MtToBeDrawnAfterContainer {

    public static final int DEFAULT_FINGER_FEEDBACK_RADIUS = 20;
    /**
     * Keyed by touch id. An entry outlives its touch until the fade-out after touch up finishes,
     * so the map can hold more entries than there are fingers down.
     */
    private final Map<Long, Feedback> feedbacks = new HashMap<>();
    private final DetectFinger detectFinger = new DetectFinger();
    /**
     * A default of 1000ms to standard after feedback persistence.
     * 0 has the opposite effect: real persistence in form of feedback circles for every active finger.
     */
    private int durationMillis    = 1000;
    private int color             = 0;
    private double radius         = DEFAULT_FINGER_FEEDBACK_RADIUS;
    private double alpha          = 1.f;
    private ContainerReference[] customFeedbacks;


    @Override
    public void drawAfterContainer(final MtContainer containingContainer, final MtCanvas mtCanvas) {
        // Pruning runs before drawing so finished fades are neither drawn nor given a custom
        // feedback container.
        removeFeedbacks();
        drawFeedbacks(mtCanvas);
    }

    private void removeFeedbacks() {
        for (final Iterator<Map.Entry<Long, Feedback>> it = feedbacks.entrySet().iterator();
             it.hasNext(); ) {
            final Map.Entry<Long, Feedback> item = it.next();
            final Feedback f = item.getValue();
            // An entry is kept while it exists and has not finished fading. It is dropped once its
            // fade-out after touch up passes 99% progress.
            if (null != f && !f.removed()) {
                continue;
            }
            it.remove();
        }
    }

    int activeFeedbacks() {
        return feedbacks.size();
    }

    private void drawFeedbacks(final MtCanvas mtCanvas) {
        int counter = 0;
        // Custom containers go to feedbacks in map iteration order, one each. Feedbacks beyond the
        // number of references fall back to the drawn circle.
        for (final Feedback f : feedbacks.values()) {
            if (null == customFeedbacks || ! (counter < customFeedbacks.length)) {
                f.draw(mtCanvas);
            } else {
                final MtContainer customFeedback = customFeedbacks[counter].getTarget();
                customFeedback.setVisible(true);
                // Touch positions are global. Converting into the parent's space and subtracting
                // half the size centres the container on the finger. A 40x40 container at local
                // (100,60) gets position (80,40).
                final Point2D localPos = customFeedback.getParent().globalToLocal(f.x, f.y);
                customFeedback.setPosX(localPos.getX() - customFeedback.getWidth() / 2.0);
                customFeedback.setPosY(localPos.getY() - customFeedback.getHeight() / 2.0);
                // calcAlpha yields 0..255, so dividing by 255 maps back to the 0..1 range used for
                // container alpha.
                customFeedback.setAlpha(f.calcAlpha() / 255.f);
            }
            ++counter;
        }
        // Containers not claimed this frame are hidden, so an image does not stay behind once its
        // feedback is gone.
        for (; counter < customFeedbacks.length; ++counter) {
            customFeedbacks[counter].getTarget().setVisible(false);
        }
    }

    private class Feedback {
        private double x, y;
        private long startMillis;
        private boolean doRemove = false;

        public Feedback(final TouchEvent e) {
            x = e.x;
            y = e.y;
            startMillis = System.currentTimeMillis();
        }

        public void remove() {
            doRemove = true;
            // Restarting the clock makes the fade-out last a full duration from touch up, however
            // long the finger was down.
            startMillis = System.currentTimeMillis();
        }

        public boolean removed() {
            return doRemove && progress() > .99f;
        }

        void update(final TouchEvent e) {
            x = e.x;
            y = e.y;
        }

        void draw(final MtCanvas mtCanvas) {
            final float r = calcRadius();
            final int alpha = calcAlpha();
            mtCanvas.fill(getColor(), alpha);
            if (alpha != 1) {
                mtCanvas.setBlendingEnabled(true);
            }
            mtCanvas.ellipse((float) x, (float) y, r, r, EllipseMode.RADIUS);
            if (alpha != 1) {
                mtCanvas.setBlendingEnabled(MtCanvas.USE_PERMANENT_BLENDING);
            }
        }

        /**
         * Rising goes from opacity 1 to the configured alpha. On removal t is reversed and the
         * start value is 0, so it fades from the configured alpha to 0. With alpha 0.5 at half
         * progress: (0.5*1 + 0.5*0.5)*255 = 191.
         */
        private int calcAlpha() {
            float t     = progress();
            float alpha = 1.f;
            if (doRemove) {
                t     = 1.f - t;
                alpha = 0.f;
            }
            return (int) (((1.f - t) * alpha + t * (float) getAlpha()) * 255.f);
        }

        private float calcRadius() {
            float t = progress();
            if (doRemove) {
                t = 1.f - t;
            }
            // Grows from radius 1 to the configured radius, then shrinks back after touch up. With
            // radius 20 at t = 0.5: 0.5 + 10 = 10.5.
            return (1.f - t) * 1.f + t * (float) radius;
        }

        private float progress() {
            // A zero duration gives full progress at once: feedbacks appear at full size and are
            // pruned on the first frame after touch up. It also avoids dividing by zero.
            return (durationMillis == 0)
                    ? 1.f
                    : Math.min((System.currentTimeMillis() - startMillis) / (float) durationMillis, 1.f);
        }
    }

    public int getDurationMillis() {
        return durationMillis;
    }

    /**
     * Sets the time in milliseconds feedbacks will be visible after finger removal.
     * @param durationMillis the newly set duration
     */
    public void setDurationMillis(final int durationMillis) {
        this.durationMillis = durationMillis;
    }

    public double getRadius() {
        return radius;
    }

    /**
     * Sets the radius (in pixels) the default feedback (as opposed to custom ones) will have.
     * The default value is {@value #DEFAULT_FINGER_FEEDBACK_RADIUS}
     * @param radius the newly set radius
     */
    public void setRadius(final double radius) {
        this.radius = radius;
    }

    @Override
    public int getColor() {
        return color;
    }

    /**
     * Sets the color that default feedbacks will have. RGBA format like in {@link #getColor()}.
     * Default is 0.
     * @param color the newly set color
     */
    @Override
    public void setColor(final int color) {
        this.color = color;
    }

    @Override
    public MtProject getProject() {
        return project;
    }

    @Override
    public void onAttach(MtProject project, MtContainer container) {
        super.onAttach(project, container);
        container.addMtGesture(detectFinger);
        // References are read only on attach. References added later take effect at the next
        // attach.
        this.customFeedbacks = getContainerReferences();
    }

    @Override
    public void onDetach(MtProject project, MtContainer container) {
        super.onDetach(project, container);
        container.removeMtGesture(detectFinger);
    }

    public double getAlpha() {
        return alpha;
    }

    /**
     * Sets the alpha of the default finger feedbacks. Standard max. alpha is 1.
     * @param alpha the newly set alpha
     */
    public void setAlpha(final double alpha) {
        this.alpha = alpha;
    }

    public ContainerReference[] getContainerReferences() {
        return getAttributeObjects(ContainerReference.class);
    }

    /**
     * Adds container references that point to feedback containers, which will be placed at the current finger position.
     * When finger removal causes this MTOPs feedback to fade together with the feedback duration time, the custom
     * feedback container will be set invisible.
     * @param containerReference the newly set reference
     */
    public void addContainerReference(final ContainerReference containerReference) {
        addAttributeObject(containerReference);
    }

    private class DetectFinger extends MtAttributeObjectBase implements MtGesture {
        @Override
        public void touchAdd(final TouchEvent e) {
            // A touch reusing an id replaces any feedback still fading under that id.
            feedbacks.put(e.sId, new Feedback(e));
        }

        @Override
        public void touchUpdate(final TouchEvent e) {
            // Updates for ids without a feedback, such as touches begun before attach, are
            // ignored.
            final Feedback f = feedbacks.get(e.sId);
            if (null != f) {
                f.update(e);
            }
        }

        @Override
        public void touchRemove(final TouchEvent e) {
            final Feedback f = feedbacks.get(e.sId);
            if (null != f) {
                f.remove();
            }
        }
    }
}
