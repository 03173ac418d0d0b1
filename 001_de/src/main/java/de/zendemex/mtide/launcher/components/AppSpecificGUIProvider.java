package de.zendemex.mtide.launcher.components;

import java.util.List;

/**
 * An AppSpecificGUIProvider allows the Artifact part of an App to provide customized
 * GUI preference items which can then be attached to the GUI.
 */
public interface AppSpecificGUIProvider {
	public List<PreferenceItem> getPrefs();
}
