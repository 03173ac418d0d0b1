package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.util.List;
import java.util.logging.Logger;

/**
 * A <code>FlipContainer</code> is a special {@link Container}
 * that has exactly two child {@link Container}s.
 * It behaves the same way as a {@link Container} but does not render
 * both children at the same time, but only one at a time.
 * It can flip between both children and show a transition animation.
 */
public class FlipContainer extends Container {

    private static final Logger log          = Logger.getLogger(FlipContainer.class.getCanonicalName());
    private              int duration        = 0;
    private              long startFlip;
    private              boolean showsFront  = true;
    private              boolean doFlip      = false;
    private              MtContainer front;
    private              MtContainer back;

    @Override
    public void onDraw(final MtCanvas mtCanvas) {
        super.onDraw(mtCanvas);

        // With fewer than two children, neither visibility nor flip state is touched, and the
        // warning repeats on every draw.
        if (!updateBackFrontLinks()) {
            return;
        }

        // The side swaps at the animation's midpoint, where the horizontal scale from
        // flipTransitionImpl reaches 0, so the change is not seen.
        checkFlipState();
        front.setVisible(showsFront);
        back.setVisible(!showsFront);
        flipTransition(mtCanvas);
    }

    private synchronized void checkFlipState() {
        if (!doFlip) {
            return;
        }

        // With duration 0 this holds on the next draw, so the flip is instant.
        if (System.currentTimeMillis() - startFlip >= duration / 2.d) {
            showsFront = !showsFront;
            doFlip = false;
        }
    }

    private boolean updateBackFrontLinks() {
        final List<MtContainer> children = getChildren();
        if (children.size() < 2) {
            log.warning("FlipContainer (" + getId() + ") has only "
                    + children.size() + " children.");
            return false;
        }

        // Only the first two children take part. Any further children keep their own visibility.
        front = children.get(0);
        back = children.get(1);
        return true;
    }

    private void flipTransition(final MtCanvas mtCanvas) {
        if (duration == 0) {
            return;
        }

        final long millis = System.currentTimeMillis() - startFlip;
        flipTransitionImpl(mtCanvas, millis);
    }

    void flipTransitionImpl(final MtCanvas mtCanvas, final long elapsedMillis) {
        // The scale |2t/d - 1| runs 1 → 0 → 1 over the duration and stays 1 afterwards. With d =
        // 400: 100 ms gives 0.5, 200 ms gives 0, 300 ms gives 0.5.
        final float sx = Math.min(Math.abs(elapsedMillis * 2.f / duration - 1.f), 1.f);
        // Scaling about the horizontal centre rather than the left edge makes the container appear
        // to turn around its vertical axis.
        mtCanvas.translate((float) getWidth() / 2.f, 0.f);
        mtCanvas.scale(sx, 1.f);
        mtCanvas.translate(-(float) getWidth() / 2.f, 0.f);
    }

    /**
     * Sets the current showing container (from the flipping containers) to the front.
     * If the container is in a flipping animation at the moment, it's cancelled.
     * If the current container is already in front nothing happens.
     */
    public synchronized void toFront() {
        // While a flip is running, showsFront still names the side being left, because the swap
        // waits for the midpoint. A flip away from the front is cancelled; a flip towards it keeps
        // running.
        if (doFlip) {
            if (showsFront) {
                doFlip = false;
                startFlip = 0;
            }
            return;
        }

        if (showsFront) {
            return;
        }
        start();
    }

    /**
     * Sets the current showing container (from the flipping containers) to the back.
     * If the container is in a flipping animation at the moment, it's cancelled.
     * If the current container is already in back, nothing happens.
     */
    public synchronized void toBack() {
        // Mirror of toFront: a flip away from the back is cancelled, and one towards the back
        // keeps running.
        if (doFlip) {
            if (!showsFront) {
                doFlip = false;
                startFlip = 0;
            }
            return;
        }

        if (!showsFront) {
            return;
        }
        start();
    }

    private void start() {
        startFlip = System.currentTimeMillis();
        doFlip = true;
    }

    /**
     * @return the length of the flip animation in milliseconds
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Sets the length of the flip animation in milliseconds.
     * The standard length is 0, so there is no animated flip transition in between front and back.
     * @param duration the newly set duration
     */
    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public boolean isShowsFront() {
        return showsFront;
    }

    /**
     * Sets the flipped value, so whether the container is turned to the front or not.
     *IMPORTANT: An animation needs to be done to turn the container to the back.
     * This setter is merely to restore former behaviour after leaving and returning to the context.
     * @param showsFront shows front side now if true
     */
    public void setShowsFront(final boolean showsFront) {
        this.showsFront = showsFront;
    }
}
