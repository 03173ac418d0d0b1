/*
 * Creates accessors by calling the given class's accessible no-argument constructor through
 * reflection. Any failure, including a missing constructor, is rethrown wrapped in an unchecked
 * RuntimeException.
 */
package de.zendemex.mtsdk.mtxml.javabinding;

public final class ReflectivePropertyAccessorFactory implements PropertyAccessorFactory {
    
    private final Class<? extends PropertyAccessor> accessorClass;

    public ReflectivePropertyAccessorFactory(Class<? extends PropertyAccessor> accessorClass) {
        this.accessorClass = accessorClass;
    }

    @Override
    public PropertyAccessor newInstance() {
        try {
            return this.accessorClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
