/*
 * Callback interface that receives each typed key as an MtKeyEvent.
 */
package de.zendemex.mtsdk.input;

import de.zendemex.mtsdk.core.input.MtKeyEvent;

public interface KeyListener {

    void keyTyped(MtKeyEvent event);
}
