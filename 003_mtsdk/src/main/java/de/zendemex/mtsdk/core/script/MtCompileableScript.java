/*
 * Identified item whose script text is what ScriptHost.compileScript takes as input.
 */
package de.zendemex.mtsdk.core.script;

import de.zendemex.mtsdk.core.util.IdItem;

public interface MtCompileableScript extends IdItem {

	String getScriptText();
	
}
