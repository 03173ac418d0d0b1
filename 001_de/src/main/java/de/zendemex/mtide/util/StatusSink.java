package de.zendemex.mtide.util;

/**
 * Receiver of progress status information.
 */
public interface StatusSink {
	/**
	 * Set the status to the receiver.
	 * @param status - the status text, for example "34%"
	 */
	public void setStatus(String status);
}
