/*
 * Wraps a java.awt.event.KeyEvent so that AWT key input can be handled through MtKeyEvent. Every
 * query reads the wrapped event, except getKey, which translates the AWT key code once and caches
 * the result.
 */
package de.zendemex.mtsdk.core.input;

import java.awt.event.KeyEvent;
import java.util.EnumSet;

public class AWTKeyEventAdapter implements MtKeyEvent {
    private final KeyEvent keyEvent;
	/**
	 * Cache for getKey, which stays null until the first lookup.
	 */
	Key key = null;
   
    public AWTKeyEventAdapter(KeyEvent keyEvent) {
        this.keyEvent = keyEvent;
    }
   
    @Override
    public boolean hasChar() {
        return keyEvent.getKeyChar() != KeyEvent.CHAR_UNDEFINED;
    }

    @Override
    public char getKeyChar() {
        return keyEvent.getKeyChar();
    }

    @Override
    public Key getKey() {
    	if (key == null){
    		Key keyByKeyCode = Key.getKeyByAWTKeyCode(keyEvent.getKeyCode());
    		// Codes with no generated mapping become VK_UNDEFINED, so getKey does not return null.
    		key = keyByKeyCode != null ? keyByKeyCode : Key.VK_UNDEFINED;
    	}
        return key;
    }
    @Override
    public EnumSet<KeyModifier> getModifierSet() {
        // Builds a new set on each call. The set carries only CTRL, ALT and SHIFT, never the mouse
        // buttons that the isButton queries report.
        return KeyModifier.createSetByAWTEvent(keyEvent);
    }

	public KeyEvent getKeyEvent() {
		return keyEvent;
	}

	@Override
	public void consume() {
		keyEvent.consume();
	}

	@Override
	public boolean isConsumed() {
		return keyEvent.isConsumed();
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
		return (keyEvent.getModifiersEx() & KeyEvent.BUTTON1_DOWN_MASK) != 0;
	}

	@Override
	public boolean isButton2Down() {
		return (keyEvent.getModifiersEx() & KeyEvent.BUTTON2_DOWN_MASK) != 0;
	}

	@Override
	public boolean isButton3Down() {
		return (keyEvent.getModifiersEx() & KeyEvent.BUTTON3_DOWN_MASK) != 0;
	}
}
