/*
 * Supplies a new PropertyAccessor on each call to newInstance.
 */
package de.zendemex.mtsdk.mtxml.javabinding;

public interface PropertyAccessorFactory {

    public abstract PropertyAccessor newInstance();

}
