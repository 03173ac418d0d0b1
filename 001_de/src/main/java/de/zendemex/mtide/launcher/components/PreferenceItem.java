package de.zendemex.mtide.launcher.components;

import java.awt.Component;

/**
 * One setting shown in the configuration panel: the component that edits it and its caption.
 */
public interface PreferenceItem {
	public Component getComponent();

	public String getCaption();
}
