package de.zendemex.mtsdk.mtos.util;

import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtEffectiveVisibilityAwareObject;

/**
 * An implementation-helper class that tracks the effective visibility of a certain {@link MtObject}.
 * Subclasses just implement the two hook-methods
 * {@link #handleNowEffectivelyVisible() } and {@link #handleNowEffectivelyInvisible() }
 * to get informed about any change of the effective visibility.
 */
public abstract class EffectiveVisibilityTracker implements MtEffectiveVisibilityAwareObject {

    /**
     * Volatile, so isEffectivelyVisible sees updates from other threads. It starts false, so an
     * initial "invisible" notification fires no hook.
     */
    private volatile boolean effectivelyVisible = false;
    
    
    public boolean isEffectivelyVisible() {
        return effectivelyVisible;
    }
   
    @Override
    public void notifyEffectiveVisibilityChanged(boolean nowEffectivelyVisible) {
        // Hooks fire only on a real change; repeated notifications with the same value are
        // ignored.
        if (effectivelyVisible != nowEffectivelyVisible) {
            effectivelyVisible = nowEffectivelyVisible;
            
            if (effectivelyVisible) {
                handleNowEffectivelyVisible();
            } else {
                handleNowEffectivelyInvisible();
            }
        }
    }
    
    
    
    /**
     * Called when the tracked object has become effectively visible.
     */
    protected abstract void handleNowEffectivelyVisible();
    
    /**
     * Called when the tracked object has become effectively invisible.
     */
    protected abstract void handleNowEffectivelyInvisible();
}
