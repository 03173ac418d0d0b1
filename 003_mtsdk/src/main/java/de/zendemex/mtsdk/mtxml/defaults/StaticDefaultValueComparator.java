package de.zendemex.mtsdk.mtxml.defaults;

/**
 * A {@link DefaultValueComparator} that compares an object with a default value given as an already interpreted object.
 */
public final class StaticDefaultValueComparator<VALUETYPE> implements DefaultValueComparator<VALUETYPE> {

    private final VALUETYPE objectRep;

    /**
     * Both arguments must be non-null. Comparison uses objectRep.equals, so a null object never
     * matches.
     */
    public StaticDefaultValueComparator(DefaultValue defaultValue, VALUETYPE objectRep) {
        if (objectRep == null || defaultValue == null) {
            throw new IllegalArgumentException();
        }
        this.objectRep = objectRep;
    }

    @Override
    public boolean equalsDefault(Object object) {
        return objectRep.equals(object);
    }

}
