package de.zendemex.mtsdk.plugin.state.builder.variables;

/**
 * A named string value of a {@link VariableSet}; the value is null until set.
 */
public class Variable {

    private final String name;
    private String value;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

}
