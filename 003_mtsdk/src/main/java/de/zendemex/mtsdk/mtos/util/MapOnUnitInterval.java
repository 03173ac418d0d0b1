package de.zendemex.mtsdk.mtos.util;

/**
 * A simple mapping interface that can be evalated on the unit intervall [0,1].
 * @param <T> The 'Type' of the space into which [0,1] should be mapped.
 */
public interface MapOnUnitInterval<T> {
    
    /**
     * Evaluate the mapping on a certain 'time'-parameter t in [0,1].
     * @param t Something in the range [0,1].
     * 
     * @return Representive for an point of T.
     */
    public T evalAt(double t);
}
