package de.zendemex.mtsdk.core.input;

/**
 * Listener for touch input events
 */
public interface TouchInputListener {

    /**
     * add a new touch at the position x and y, this touch has as original source the s_id
     * @param touchInput the TouchInput
     */
    void addTouch(TouchInput touchInput);

    /**
     * update the touch
     * @param touchInput the input to update
     */
    void updateTouch(TouchInput touchInput);

    /**
     * remove the touch
     * @param touchInput the input to remove
     */
    void removeTouch(TouchInput touchInput);

    /**
     * removes the touch immediately.
     * @param s_id the unique source id
     */
    void canceledTouch(long s_id);
}
