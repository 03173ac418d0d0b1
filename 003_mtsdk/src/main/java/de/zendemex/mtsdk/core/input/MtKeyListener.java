package de.zendemex.mtsdk.core.input;

/**
 * Listener for key events
 */
public interface MtKeyListener {
	/**
	 * Handlers may call consume so that later handling can check isConsumed.
	 */
	void keyTyped(MtKeyEvent e);

	void keyPressed(MtKeyEvent e);

	void keyReleased(MtKeyEvent e);
}
