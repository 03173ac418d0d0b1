/*
 * Debug switches that are fixed to false; Bidifier checks shallDebugBidi before it prints
 * paragraph and Bidi state.
 */
package de.zendemex.mtsdk.core.typography;

public class DebugUtility {
	public static boolean shallDebug() {
		return false;
	}
	
	public static boolean shallDebugBidi() {
		return false;
	}
}
