/*
 * Defines the modifiers an MtKeyEvent can report and, for the keyboard ones, which keys toggle or
 * imply them. A static block inverts these lists into a key-to-modifier map, and getModifierByKey
 * returns null for a key that affects no modifier. The two factory methods build modifier sets
 * from AWT and NEWT events.
 */
package de.zendemex.mtsdk.core.input;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All possible key modifiers of {@link KeyEvent}s
 *
 */
public enum KeyModifier {
	ALT(Arrays.asList(Key.VK_ALT, Key.VK_ALT_GRAPH)), 
	CTRL(Arrays.asList(Key.VK_CONTROL)),
	/**
	 * Caps lock toggles SHIFT, while the shift key itself only implies it.
	 */
	SHIFT(Arrays.asList(Key.VK_CAPS_LOCK), Arrays.asList(Key.VK_SHIFT)),
	MOUSE_BUTTON1, 
	MOUSE_BUTTON2, 
	MOUSE_BUTTON3; 
	public final List<Key> toggledBy;
	public final List<Key> impliedBy;

	private static final Map<Key,KeyModifier> keyToModifierMap = new HashMap<Key, KeyModifier>();
	static {
		for (KeyModifier mod : values()){
			registerModifier(mod, mod.toggledBy);
			registerModifier(mod, mod.impliedBy);
		}
	}
	private static void registerModifier(KeyModifier mod, List<Key> keys){
		for (Key key : keys){
			if (keyToModifierMap.put(key, mod) != null){
				// Each key may belong to only one modifier. Listing a key twice, even under the
				// same modifier, aborts class initialisation.
				throw new RuntimeException();
			}
		}
	}

	KeyModifier(List<Key> toggledBy, List<Key> impliedBy){
		this.toggledBy = Collections.unmodifiableList(toggledBy);
		this.impliedBy = Collections.unmodifiableList(impliedBy);
	}
	KeyModifier(){
		this(Collections.<Key>emptyList());
	}
	KeyModifier(List<Key> impliedBy){
		this(Collections.<Key>emptyList(), impliedBy);
	}
	/**
	 * Creates an empty set of key modifiers.
	 * @return an empty EnumSet<KeyModifier>
	 */
	public static EnumSet<KeyModifier> createEmptySet(){
		return EnumSet.noneOf(KeyModifier.class);
	}

	public static  EnumSet<KeyModifier> createSetByAWTEvent(java.awt.event.KeyEvent keyEvent) {
		EnumSet<KeyModifier> s = EnumSet.noneOf(KeyModifier.class);
		if (keyEvent.isControlDown()) s.add(CTRL);
		if (keyEvent.isAltDown()) s.add(ALT);
		if (keyEvent.isShiftDown()) s.add(SHIFT);
		return s;
	}
	public static  EnumSet<KeyModifier> createSetByJogampEvent(com.jogamp.newt.event.KeyEvent keyEvent) {
		EnumSet<KeyModifier> s = EnumSet.noneOf(KeyModifier.class);
		if (keyEvent.isControlDown()) s.add(CTRL);
		if (keyEvent.isAltDown()) s.add(ALT);
		if (keyEvent.isShiftDown()) s.add(SHIFT);
		return s;
	}

	public static KeyModifier getModifierByKey(Key key){
		return keyToModifierMap.get(key);
	}
}
