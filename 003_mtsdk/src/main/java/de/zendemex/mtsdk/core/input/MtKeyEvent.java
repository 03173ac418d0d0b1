package de.zendemex.mtsdk.core.input;

import java.util.EnumSet;

/**
 * common interface to get key input from different sources into one system.
 * see e.g. {@link JogampKeyEventAdapter}
 *
 */
public interface MtKeyEvent {

	/**
	 * Check this before reading getKeyChar. Implementations use different "no char" sentinels.
	 */
	boolean hasChar();

	char getKeyChar();

	Key getKey();

	EnumSet<KeyModifier> getModifierSet();

	void consume();
	boolean isConsumed();

	boolean isShiftDown();

	boolean isControlDown();

	boolean isAltDown();

	boolean isButton1Down();
	boolean isButton2Down();
	boolean isButton3Down();

}
