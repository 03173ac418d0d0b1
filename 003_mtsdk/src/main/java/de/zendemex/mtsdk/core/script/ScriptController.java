/*
 * Keeps container scripts in an id directory and runs them by name on a target. It returns false
 * instead of throwing when no script has that name. Its script host is a Rhino host created for
 * the project.
 */
package de.zendemex.mtsdk.core.script;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ConcurrentIdDirectory;
import de.zendemex.mtsdk.rhino.RhinoScriptHost;

import java.util.NoSuchElementException;

public class ScriptController implements MtScriptController {

    /**
     * Parameter names in the same order as the type, source and hint values passed by the first
     * execScript form.
     */
    public final static String[] ACTION_SCRIPT_ARG_NAMES = { "type", "source", "hint" };

    private ConcurrentIdDirectory<MtContainerScript> mtScripts = new ConcurrentIdDirectory<MtContainerScript>();

    private final ScriptHost scriptHost;
    
    public ScriptController(MtProject project) {
    	if(project == null)
    		throw new NullPointerException();
         scriptHost = new RhinoScriptHost(project);
    }
    
    @Override
    public void registerScript(MtContainerScript ms) {
        mtScripts.register(ms);
    }

    @Override
    public boolean execScript(String name, MtContainer target, String type, String source, String hint) {
        try {
            // The catch also covers exec, so a NoSuchElementException raised while the script runs
            // also yields false.
            mtScripts.get(name).exec(target, ACTION_SCRIPT_ARG_NAMES, type, source, hint);
            return true;
        } catch (NoSuchElementException ex) {
        }
        return false;
    }

    @Override
    public boolean execScript(String name, MtContainer target, MtScope ms) {
        try {
            mtScripts.get(name).exec(target, ms);
            return true;
        } catch (NoSuchElementException ex) {
        }
        return false;
    }
    
    @Override
    public MtContainerScript getScript(String name) {
        // Returns null when no script is registered under name.
        try {
            return mtScripts.get(name);
        } catch (NoSuchElementException ex) {
        }
        return null;
    }

    @Override
    public ScriptHost getScriptHost() {
    	return scriptHost;
    }
}
