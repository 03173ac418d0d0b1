package de.zendemex.mtide.share;

/**
 * A Runnable unit of work that reports title, status and progress and notifies registered
 * listeners of its lifecycle.
 */
public interface MtProcess extends Runnable
{
	public String getTitle();

	public String getStatus();

	public double getProgress();

	/**
	 * Get an exception that might have been thrown during process execution or
	 * null if no exception was thrown.
	 * 
	 * @return an exception or null if no exception was thrown.
	 */
	public Exception getException();

	/**
	 * Implementations may ignore this; AbstractMtProcess leaves it empty.
	 */
	public void cancelProcess();

	public void addProcessListener(MtProcessListener l);

	public void removeProcessListener(MtProcessListener l);

	/**
	 * An interface for listeners that are notified when a
	 * {@linkplain MtProcess} starts, changes, is canceled or finishes its work.
	 */
	public interface MtProcessListener
	{
		void processStarted(MtProcess process);

		void processFinished(MtProcess process);

		void processCanceled(MtProcess process);

		void processUpdated(MtProcess process);
	}
}
