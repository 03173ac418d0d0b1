package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.events.touch.TouchEvent;

/**
 * The GestureBlocker can be applied as an MtAttributeObject to a container,
 * which is then able to block certain gestures on other containers.
 *
 * It simply acts as a weighted master in specific directions which has precedence
 * over other gestures further ahead in the scene.
 *
 * It can also block the stealing of gestures, which it does by default.
 * Furthermore it has no effect on Tap-gestures.
 *
 */
public class GestureBlocker extends AbstractGesture {

    private boolean blocksHorizontally  = true;
    private boolean blocksVertically    = true;
    private boolean blocksStealing      = true;


    @Override
    protected boolean touchesMySource(final TouchEvent e) {
        final boolean touches = super.touchesMySource(e);

        if (touches) {
            // The stealing flag is set on every touch hitting the source, even when both
            // directions are already mastered elsewhere.
            e.setBlockStealing(blocksStealing);
            if (shallIMaster(e)) {
                ensureCorrectMastering(e);
            }
        }

        // Always false: the blocker never collects touches itself. It only stamps masters and the
        // stealing flag on events.
        return false;
    }

    @Override
    protected void ensureCorrectMastering(final TouchEvent e) {
        // Only directions that are still free are claimed, so a master set earlier by another
        // gesture keeps precedence.
        if(isMastersHorizontally() && e.getHorizontalMaster() == null) {
            e.setHorizontalMaster(source);
        }
        if(isMastersVertically() && e.getVerticalMaster() == null) {
            e.setVerticalMaster(source);
        }
    }

    @Override
    protected boolean shallIMaster(final TouchEvent e) {
        return (isMastersHorizontally() && e.getHorizontalMaster() == null)
                || (isMastersVertically() && e.getVerticalMaster() == null);
    }

    @Override
    protected void handleMovedTouch(final MyTouch mt) {}

    /**
     * Never reporting enough touches keeps the blocker from starting a gesture of its own.
     */
    @Override
    protected boolean doIHaveEnoughTouches() {
        return false;
    }

    /**
     * Sets if the {@link GestureBlocker} will become a horizontal master for this container.
     * @param blocksHorizontally the newly set horizontal master status
     */
    public void setBlocksHorizontally(final boolean blocksHorizontally) {
        this.blocksHorizontally = blocksHorizontally;
    }

    public boolean isBlocksHorizontally() {
        return blocksHorizontally;
    }

    @Override
    public boolean isMastersHorizontally() {
        return blocksHorizontally;
    }

    /**
     * Sets if the {@link GestureBlocker} will become a vertical master for this container.
     * @param blocksVertically the newly set vertical master status
     */
    public void setBlocksVertically(final boolean blocksVertically) {
        this.blocksVertically = blocksVertically;
    }

    public boolean isBlocksVertically() {
        return blocksVertically;
    }

    @Override
    public boolean isMastersVertically() {
        return blocksVertically;
    }

    public boolean isBlocksStealing() {
        return blocksStealing;
    }

    /**
     * Determines whether the actual {@link GestureBlocker} will make a gesture unstealable once it is mastered by it.
     * @param blockStealing the newly set "unstealable" status
     */
    public void setBlocksStealing(final boolean blockStealing) {
        this.blocksStealing = blockStealing;
    }
}
