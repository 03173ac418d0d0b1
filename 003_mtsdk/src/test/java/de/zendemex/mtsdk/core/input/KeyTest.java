package de.zendemex.mtsdk.core.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

/**
 * The generated Key enum maps both toolkits' key codes.
 */
class KeyTest {

	private static JogampKeyEventAdapter newtKey(short keyCode, int modifiers) {
		return new JogampKeyEventAdapter(com.jogamp.newt.event.KeyEvent.create(com.jogamp.newt.event.KeyEvent.EVENT_KEY_PRESSED, "test", 0,
			modifiers, keyCode, keyCode, '\0'));
	}

	@Test
	void newtKeysAreKnown() {
		JogampKeyEventAdapter ctrlP = newtKey(com.jogamp.newt.event.KeyEvent.VK_P, com.jogamp.newt.event.InputEvent.CTRL_MASK);
		assertEquals(Key.VK_P, ctrlP.getKey());
		assertEquals(EnumSet.of(KeyModifier.CTRL), ctrlP.getModifierSet());
		assertEquals(Key.VK_SPACE, newtKey(com.jogamp.newt.event.KeyEvent.VK_SPACE, 0).getKey());
		// AWT gives this name's code to VK_SEPARATER, NEWT has it under its own code
		assertEquals(Key.VK_SEPARATOR, newtKey(com.jogamp.newt.event.KeyEvent.VK_SEPARATOR, 0).getKey());
		assertEquals(Key.VK_SEPARATER, Key.getKeyByAWTKeyCode(java.awt.event.KeyEvent.VK_SEPARATOR));
	}
}
