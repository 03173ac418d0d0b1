package de.zendemex.mtsdk.core.canvas;

import java.awt.Component;

/**
 * A canvas shown as an AWT component inside a window of its own.
 */
public interface MtAWTCanvas extends MtCanvas {

	Component getComponent();
}
