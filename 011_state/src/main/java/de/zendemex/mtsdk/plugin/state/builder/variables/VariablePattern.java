/*
 * Splits a pattern string once into literal text and #name placeholders, then builds output by
 * joining the literals with current variable values. Names consist of ASCII letters and digits
 * only.
 */
package de.zendemex.mtsdk.plugin.state.builder.variables;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariablePattern {

    private static final Pattern PATTERN = Pattern.compile("(#[a-zA-Z0-9]+)");

    private final PatternPart[] parts;
    private final String[] variables;

    /**
     * Example: "a#x-#y" yields parts "a", x, "-", y and variables [x, y]; a name occurring twice
     * is listed twice, and a # not followed by a letter or digit stays literal text.
     */
    public VariablePattern(String pattern) {
        ArrayList<PatternPart> partsArray = new ArrayList<>();
        ArrayList<String> variablesArray = new ArrayList<>();
        Matcher matcher = PATTERN.matcher(pattern);
        int start = 0;
        // The match takes every following letter and digit, so "#ab1" names the variable ab1.
        while (matcher.find()) {
            if (matcher.start() > start) {
                partsArray.add(new PatternPart(pattern.substring(start, matcher.start()), false));
            }
            String variable = matcher.group(1).substring(1);
            variablesArray.add(variable);
            partsArray.add(new PatternPart(variable, true));
            start = matcher.end();
        }
        if (start < pattern.length()) {
            partsArray.add(new PatternPart(pattern.substring(start), false));
        }
        parts = partsArray.toArray(new PatternPart[partsArray.size()]);
        variables = variablesArray.toArray(new String[variablesArray.size()]);
    }

    public String compile(VariableSet variables) {
        StringBuilder stringBuilder = new StringBuilder();
        compile(stringBuilder, variables);
        return stringBuilder.toString();
    }

    public void compile(StringBuilder stringBuilder, VariableSet variables) {
        for (PatternPart p : parts) {
            // Unset or null variables add nothing: with x="1" and y unset, "a#x-#y" compiles to
            // "a1-".
            if (p.isVariable) {
                String value = variables.getVariable(p.part);
                if (value != null) {
                    stringBuilder.append(value);
                }
            } else {
                stringBuilder.append(p.part);
            }
        }
    }

    /**
     * Returns the internal array itself, so a caller changing it changes this pattern's list.
     */
    public String[] getVariables() {
        return variables;
    }

    private static class PatternPart {

        final String part;
        final boolean isVariable;

        public PatternPart(String part, boolean isVariable) {
            this.part = part;
            this.isVariable = isVariable;
        }

    }

}
