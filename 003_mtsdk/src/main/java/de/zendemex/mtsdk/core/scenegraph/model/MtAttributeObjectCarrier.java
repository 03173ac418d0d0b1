package de.zendemex.mtsdk.core.scenegraph.model;

/**
 * Interface for MtObjects that have attribute objects.
 * 
 */
public interface MtAttributeObjectCarrier extends MtObject {

    /**
     * Tests if this MtObject has an associated attribute object with certain type. See
     * {@link #getAttributeObjects(Class)} for details on type matching.
     * 
     * @param type The type to test the attribute objects against.
     * @return {@code true} if the container has an associated attribute object for the test class
     *         {@code type}, {@code false} otherwise.
     */
    <T extends MtAttributeObject> boolean hasAttributeObject(Class<T> type);

    /**
     * Gets all attribute objects of a certain type, returns an empty array if no corresponding
     * attribute object exists.
     * <p>
     * The attribute objects in the unmodifiable result set are instances of {@code type} or of one of
     * its sub types.
     * <p>
     * Sub types of {@code type} in the returned result set come first, objects of {@code type} are
     * returned last.
     * <p>
     * Sample: Asking for attribute objects of ({@code MtGesture.class}) would yield {@code new
     * MtDragGesture()} before {@code new MtGesture()}.
     * 
     * @param type The type of the attribute objects to get.
     * @return An unmodifiable array of {@link MtAttributeObject}s of type {@code type}.
     */
    @SuppressWarnings("unchecked")
    <T> T[] getAttributeObjects(Class<T> type);

    /**
     * Gets all attribute objects attached to this container in no particular order. Probably
     * performs worse in terms of performance than {@link #getAttributeObjects(Class)}.
     * <p>
     * The array of attribute objects is readonly. You can not and should not change the content of
     * the returned array.
     * 
     * @return An array of {@link MtAttributeObject}s that is attached to this container.
     */
    MtAttributeObject[] getAttributeObjects();
}
