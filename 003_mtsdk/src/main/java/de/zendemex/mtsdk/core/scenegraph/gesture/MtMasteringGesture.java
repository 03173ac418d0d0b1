/*
 * Gesture that reports, per axis, whether it masters movement, takes each mastered TouchEvent and
 * has a separate no-argument post-processing hook.
 */
package de.zendemex.mtsdk.core.scenegraph.gesture;

import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.mtos.MtGesture;

public interface MtMasteringGesture extends MtGesture {
    boolean isMastersVertically();

    boolean isMastersHorizontally();

    void newMasteredTouch(TouchEvent touchEvent);

    void postprocessNewMasteredTouch();
}
