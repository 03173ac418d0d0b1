package de.zendemex.mtsdk.core.util;

/**
 * Interface for all elements that are identifiable by a string ID.
 */
public interface IdItem 
{
	/**
	 * @return the ID string for this element.
	 */
	String getId();
}
