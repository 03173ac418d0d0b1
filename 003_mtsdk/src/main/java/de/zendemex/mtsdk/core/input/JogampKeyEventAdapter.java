/*
 * Wraps a NEWT key event behind MtKeyEvent in the same way as the AWT adapter. The key code is
 * translated once and cached, and consumption is recorded through the event's attachment.
 */
package de.zendemex.mtsdk.core.input;

import java.util.EnumSet;

public class JogampKeyEventAdapter implements MtKeyEvent {
	final com.jogamp.newt.event.KeyEvent keyEvent;
	Key key = null;

	public JogampKeyEventAdapter(com.jogamp.newt.event.KeyEvent keyEvent) {
		this.keyEvent = keyEvent;
	}

	@Override
	public boolean hasChar() {
		return keyEvent.getKeyChar() != '\uffff';
	}

	@Override
	public char getKeyChar() {
		return keyEvent.getKeyChar();
	}

	@Override
	public Key getKey() {
		if (key == null) {
			Key keyByKeyCode = Key.getKeyByJogampKeyCode(keyEvent.getKeyCode());
			// Unmapped NEWT codes fall back to VK_UNDEFINED instead of null.
			key = keyByKeyCode != null ? keyByKeyCode : Key.VK_UNDEFINED;
		}
		return key;
	}

	@Override
	public EnumSet<KeyModifier> getModifierSet() {
		return KeyModifier.createSetByJogampEvent(keyEvent);
	}

	public com.jogamp.newt.event.KeyEvent getKeyEvent() {
		return keyEvent;
	}

	@Override
	public void consume() {
		// Consumption is stored as the attachment, replacing whatever was attached before;
		// isConsumed compares against the same tag by reference.
		keyEvent.setAttachment(com.jogamp.newt.event.KeyEvent.consumedTag);

	}

	@Override
	public boolean isConsumed() {
		return keyEvent.getAttachment() == com.jogamp.newt.event.KeyEvent.consumedTag;
	}

	@Override
	public boolean isShiftDown() {
		return keyEvent.isShiftDown();
	}

	@Override
	public boolean isControlDown() {
		return keyEvent.isControlDown();
	}

	@Override
	public boolean isAltDown() {
		return keyEvent.isAltDown();
	}

	@Override
	public boolean isButton1Down() {
		// Button numbers 1 to 3 are passed straight to NEWT's isButtonDown.
		return keyEvent.isButtonDown(1);
	}

	@Override
	public boolean isButton2Down() {
		return keyEvent.isButtonDown(2);
	}

	@Override
	public boolean isButton3Down() {
		return keyEvent.isButtonDown(3);
	}
}
