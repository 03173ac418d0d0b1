/*
 * Compiled script run against a target, with arguments given as name and value arrays or as a
 * scope.
 */
package de.zendemex.mtsdk.core.script;

public interface MtCompiledScript<TARGET> {

    Object call(TARGET target, String[] argNames, Object... values);
    Object call(TARGET target, MtScope scope);
    
}
