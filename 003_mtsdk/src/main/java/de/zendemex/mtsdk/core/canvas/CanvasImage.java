/*
 * Pixel access, file saving and an AWT Image view of a canvas image, plus a delivery callback.
 */
package de.zendemex.mtsdk.core.canvas;

import java.awt.Image;

public interface CanvasImage {

    int get(int x, int y);

    void save(String filename);

    Image getImage();

    interface CanvasImageReceiver {

        void onImageReady(CanvasImage image);
    }
}
