/*
 * A self-contained MtKeyEvent built from an explicit char, Key and modifier set, with its own
 * consumed flag. The char '\0' stands for no character, and the button and modifier queries are
 * all answered from the modifier set.
 */
package de.zendemex.mtsdk.core.input;

import de.zendemex.mtsdk.core.util.ParameterStringBuilder;

import java.util.EnumSet;

public class KeyEvent implements MtKeyEvent {
	final char c;
	final Key key;
	final EnumSet<KeyModifier>  modifiers;
	private boolean consumed; 
	public KeyEvent(char c, Key keyCode, EnumSet<KeyModifier> modifiers) {
		this.c = c;
		// A null set becomes an empty one so the is...Down queries can call contains. A non-null
		// set is kept as given, not copied, and getModifierSet hands out that same set.
		this.modifiers = (modifiers != null) ? modifiers : KeyModifier.createEmptySet();
		this.key = keyCode;
	}
	public KeyEvent(Key keyCode, EnumSet<KeyModifier> modifiers){
		this('\0', keyCode, modifiers);
	}

	@Override
	public char getKeyChar() {
		return c;
	}

	@Override
	public EnumSet<KeyModifier> getModifierSet() {
		return modifiers;
	}

	@Override
	public boolean hasChar() {
		return c != '\0';
	}

	@Override
	public Key getKey() {
		return key;
	}
	@Override
	public String toString(){
		ParameterStringBuilder builder = new ParameterStringBuilder(this);
		if (c != '\0')
			builder.add("c", c);
		// Drops the first three characters of the key name, which are the VK_ prefix, so VK_ENTER
		// prints as ENTER.
		builder.add("key", key.toString().substring(3));
		if (modifiers != null && !modifiers.isEmpty())
			builder.add("mod", modifiers);
		return builder.toString();
	}
	@Override
	public void consume() {
		consumed = true;
	}
	@Override
	public boolean isConsumed() {
		return consumed;
	}
	@Override
	public boolean isShiftDown() {
		return modifiers.contains(KeyModifier.SHIFT);
	}
	@Override
	public boolean isControlDown() {
		return modifiers.contains(KeyModifier.CTRL);
	}
	@Override
	public boolean isAltDown() {
		return modifiers.contains(KeyModifier.ALT);
	}
	@Override
	public boolean isButton1Down() {
		return modifiers.contains(KeyModifier.MOUSE_BUTTON1);
	}
	@Override
	public boolean isButton2Down() {
		return modifiers.contains(KeyModifier.MOUSE_BUTTON2);
	}
	@Override
	public boolean isButton3Down() {
		return modifiers.contains(KeyModifier.MOUSE_BUTTON3);
	}

}
