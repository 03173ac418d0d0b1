package de.zendemex.mtsdk.core.input;

/**
 * Listener for object input events
 */
public interface ObjectInputListener {
    /**
     * add a new object at the position x and y, this object has as original source the s_id and the object id o_id
     * @param objectInput the object to add
     */
    void addObject(ObjectInput objectInput);

    /**
     * update that object
     * @param objectInput the object to update
     */
    void updateObject(ObjectInput objectInput);

    /**
     * remove that object
     * @param objectInput the object to remove
     */
    void removeObject(ObjectInput objectInput);

}
