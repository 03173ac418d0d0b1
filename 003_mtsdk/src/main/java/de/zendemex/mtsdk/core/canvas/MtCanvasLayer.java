package de.zendemex.mtsdk.core.canvas;

/**
 * Something a canvas draws each frame at one level.
 */
public interface MtCanvasLayer {

	void initialize();

	/**
	 * Called on the GL thread once GL is ready.
	 */
	void initialize(MtCanvas canvas);

	void doFrame(MtCanvas canvas);

	void dispose();
}
