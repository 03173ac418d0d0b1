/*
 * Checks two VariableSet rules. After putAll, a value set in the copy under a name the source
 * already had shows in the source, while new names and clear stay in the copy. A VariablePattern
 * drops variables whose value is null.
 */
package de.zendemex.mtsdk.plugin.state.builder.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The rules a StateBuilder and its Triggers rest on.
 */
class VariableSetTest {

    @Test
    void triggerSetSharesTheBuilderVariablesButKeepsItsOwnNames() {
        VariableSet builder = new VariableSet();
        // The name is registered with a null value so that putAll carries it over.
        builder.setVariable("door", null);
        VariableSet trigger = new VariableSet();
        trigger.putAll(builder);
        trigger.setVariable("door", "open");
        trigger.setVariable("hint", "front");

        assertEquals("open", builder.getVariable("door"));
        assertFalse(builder.hasVariable("hint"));
        trigger.clear();
        assertEquals("open", builder.getVariable("door"));
    }

    @Test
    void patternLeavesOutUnsetVariables() {
        VariableSet variables = new VariableSet();
        variables.setVariable("a", "x");
        variables.setVariable("b", null);

        // In "mode#a_#b", #a gives "x" and #b, holding null, gives nothing: "modex_".
        assertEquals("modex_", new VariablePattern("mode#a_#b").compile(variables));
        assertNull(variables.getVariable("b"));
        assertTrue(variables.hasVariable("b"));
    }
}
