/*
 * Callback for a change to "about", given the affected App or null.
 */
package de.zendemex.mtide.launcher.components;

public interface ChangeListener<V> {
	public void changed(V about, App app);
}
