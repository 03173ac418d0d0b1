package de.zendemex.mtide.uploader;

/**
 * Listener for upload process events.
 */
public interface UploadProcessListener {

	/**
	 * Called by an upload process to notify that the upload has finished.
	 */
	public void uploadFinished();

	/**
	 * Cancelled by the process on request or removed item.
	 */
	public void uploadCancelled();

	/**
	 * Called by an upload process if an error occurs. Implies upload cancellation.
	 * @param e error to handle.
	 */
	public void uploadFailed(Exception e);

	/**
	 * Progress event for the uploader process.
	 * @param filename the current file that is uploaded
	 * @param done progress fraction.
	 */
	public void uploadProgress(String filename, double done);
}
