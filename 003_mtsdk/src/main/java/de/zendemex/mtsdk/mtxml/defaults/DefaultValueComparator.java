package de.zendemex.mtsdk.mtxml.defaults;

/**
 * {@link DefaultValueComparator} are used by {@link DefaultValue}s to determine if an object is equal to its {@link DefaultValue}.
 * 
 * @param <VALUETYPE> the type of object this {@link DefaultValueComparator} compares to a {@link DefaultValue}
 */
public interface DefaultValueComparator<VALUETYPE> {
    
    /**
     * @param object the object to compare to this {@link DefaultValueComparator}s {@link DefaultValue}.
     * @return true if the objects is the default value, false if it is different
     */
    public boolean equalsDefault(VALUETYPE object);

}
