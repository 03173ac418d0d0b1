package de.zendemex.mtsdk.core.events.touch;

/**
 * The TouchEventListener defines basic methods for handling the
 * flow of events from the driver(s) to the containers.
 *
 */
public interface TouchEventListener {

	/**
	 * New touch event received.
	 * 
	 * @param e the new TouchEvent
	 */
	void touchAdd(TouchEvent e);
	
	/**
	 * Existing touch event updated.
	 *  
	 * @param e the updated TouchEvent
	 */
	void touchUpdate(TouchEvent e);
	
	/**
	 * Existing touch event removed.
	 * 
	 * @param e the TouchEvent to be removed
	 */
	void touchRemove(TouchEvent e);
}
