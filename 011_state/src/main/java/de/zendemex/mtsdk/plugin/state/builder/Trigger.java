/*
 * Runs this trigger's actions on a working copy of the owning StateBuilder's variables, then asks
 * the builder to recompute its state. register, called by StateBuilder.addTrigger, must run before
 * trigger, which dereferences stateBuilder.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

import java.util.Map;

public class Trigger extends MtAttributeObjectBase implements MtExtension {

    private StateBuilder stateBuilder;

    private final VariableSet variables = new VariableSet();

    void register(StateBuilder builder) {
        this.stateBuilder = builder;
    }

    void unregister() {
        this.stateBuilder = null;
    }

    protected void trigger() {
        trigger(null);
    }

    protected void trigger(Map<String, String> triggerVariables) {
        variables.clear();
        // Clearing first drops names left by an earlier call; the copy shares the builder's
        // Variable objects, so actions on names the builder holds set those same objects.
        variables.putAll(stateBuilder.getVariables());
        if (triggerVariables != null) {
            // Trigger-supplied values overwrite copied ones before any action runs.
            variables.putAll(triggerVariables);
        }
        for (Action action : getActions()) {
            action.apply(variables);
        }
        stateBuilder.update();
    }

    public void addAction(Action action) {
        addAttributeObject(action);
    }

    public void removeAction(Action action) {
        removeAttributeObject(action);
    }

    public Action[] getActions() {
        return getAttributeObjects(Action.class);
    }

    public String getXsdFileName() {
        return "builder";
    }

}
