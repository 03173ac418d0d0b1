package de.zendemex.mtsdk.core.canvas;

/**
 * A canvas that is its own window.
 */
public interface MtWindowCanvas extends MtCanvas, MtWindow {
}
