package de.zendemex.mtsdk.mtxml.defaults;

import de.zendemex.mtsdk.mtxml.util.TextValueInterpretation;

/**
 * A {@link DefaultValueComparator} that lazily intepretes the default values, and compares an object with this defauilt value. 
 */
public final class DeferingValueComparator implements DefaultValueComparator<Object> {
    
    private final DefaultValue def;

    /**
     * The default as interpreted for the class of the first non-null object compared; it is kept
     * for all later calls.
     */
    private Object objectRep = null;

    public DeferingValueComparator(DefaultValue def) {
        if (def == null) {
            throw new IllegalArgumentException();
        }
        this.def = def;
    }

    @Override
    public boolean equalsDefault(Object object) {
        if (objectRep == null) {
            // Before a default has been cached, null never equals the default.
            if (object == null) {
                return false;
            }
            objectRep = TextValueInterpretation.getInterpreter(object.getClass()).interprete(def.getTextRep());
            if (objectRep == null) {
                // if the default value could not be interpreted as the object's type, we fall back to string equality.
                if (object.toString().equals(def.getTextRep())) {
                    // On a text match the compared object itself becomes the cached default, so
                    // later calls compare with its equals.
                    objectRep = object;
                    return true;
                } else {
                    return false;
                }
            }
        }
        return objectRep.equals(object);
    }

}
