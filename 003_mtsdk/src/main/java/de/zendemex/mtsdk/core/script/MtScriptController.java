/*
 * Registry of container scripts by name, with a script host and two ways to run a registered
 * script on a target.
 */
package de.zendemex.mtsdk.core.script;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

public interface MtScriptController {

    void registerScript(MtContainerScript ms);
    ScriptHost getScriptHost();
    
    MtContainerScript getScript(String name);

    boolean execScript(String script, MtContainer target, String type, String source, String hint);
    boolean execScript(String script, MtContainer target, MtScope ms);
}
