/*
 * Maps names to Variable holders, creating a holder the first time a name is set. getVariable
 * returns null both for unknown names and for names set to null; hasVariable tells these apart.
 */
package de.zendemex.mtsdk.plugin.state.builder.variables;

import java.util.HashMap;
import java.util.Map;

public class VariableSet {

    private final Map<String, Variable> variables = new HashMap<>();

    public void setVariable(String name, String value) {
        Variable v = variables.get(name);
        if (v == null) {
            v = new Variable(name);
            variables.put(name, v);
        }
        v.setValue(value);
    }

    public String getVariable(String name) {
        Variable v = variables.get(name);
        if (v != null) {
            return v.getValue();
        }
        return null;
    }

    public boolean hasVariable(String name) {
        return variables.containsKey(name);
    }

    /**
     * Copies holder references, not values, so a later setVariable on a shared name calls setValue
     * on the one object both sets hold.
     */
    public void putAll(VariableSet set) {
        variables.putAll(set.variables);
    }

    public void putAll(Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            setVariable(e.getKey(), e.getValue());
        }
    }

    public void clear() {
        variables.clear();
    }

    @Override
    public String toString() {
        return "VariableSet [variables=" + variables + "]";
    }

}
