/*
 * Name-lookup scopes that can be chained. NOT_FOUND, taken from Rhino, marks a missing name, so
 * null can be a real stored value.
 */
package de.zendemex.mtsdk.core.script;

import org.mozilla.javascript.Scriptable;

public interface MtScope {

    static Object NOT_FOUND = Scriptable.NOT_FOUND;
    
    public static final MtScope EMPTY_SCOPE = new MtScope() {

        @Override
        public Object get(String name) {
            return MtScope.NOT_FOUND;
        }

        @Override
        public MtScope getNextScope() {
            return null;
        }
    };

    public interface MtExtensibleScope extends MtScope {
        public void setNextScope(MtScope scope);
    }

    public Object get(String name);

    public MtScope getNextScope();

    public static class Util {
        public static Object getFromScopeChain(String name, MtScope scope) {
            // Walks the chain from scope and returns the first value that is not NOT_FOUND. scope
            // must not be null, because get is called before any check.
            do {
                Object ret = scope.get(name);
                if (ret != NOT_FOUND)
                    return ret;
                scope = scope.getNextScope();
            } while (scope != null);
            return NOT_FOUND;
        }
    }
}
