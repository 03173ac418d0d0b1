package de.zendemex.mtide.exporter;

/**
 * ExportThread calls this synchronously on the exporting thread while holding its listener lock.
 */
public interface StatusListener
{
	/**
	 * Fired, as soon as a new status message is available.
	 * @param status the new status message
	 */
	public void statusChanged(String status);
}
