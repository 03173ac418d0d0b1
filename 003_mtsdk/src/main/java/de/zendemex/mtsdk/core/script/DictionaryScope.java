/*
 * Map-backed scope that stores named values and reports NOT_FOUND for absent names. It only holds
 * the link to the next scope; chained lookup is done by MtScope.Util.
 */
package de.zendemex.mtsdk.core.script;

import java.util.HashMap;

public class DictionaryScope implements MtScope.MtExtensibleScope {

    private HashMap<String, Object> scopeMap = new HashMap<String, Object>();
    private MtScope nextScope = null;

    public DictionaryScope addEntry(String name, Object value) {
        assert !scopeMap.containsKey(name);
        scopeMap.put(name, value);
        return this;
    }

    public Object get(String name) {
        // A name mapped to null returns null, not NOT_FOUND, because presence is checked with
        // containsKey.
        if (scopeMap.containsKey(name))
            return scopeMap.get(name);
        return NOT_FOUND;
    }

    public MtScope getNextScope() {
        return nextScope;
    }

    public void setNextScope(MtScope scope) {
        this.nextScope = scope;
    }
}
