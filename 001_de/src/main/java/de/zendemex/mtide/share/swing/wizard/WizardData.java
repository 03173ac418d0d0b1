package de.zendemex.mtide.share.swing.wizard;

/**
 * Interface definition for wizard data classes. WizardData classes acts as an
 * intermediate between data input pages.
 *
 */
public interface WizardData {

	/**
	 * Reset data entries.
	 */
	public void reset();

	/**
	 * Checks, if all data has been entered and the wizard is ready for
	 * finishing.
	 *
	 * @return true, if wizard is ready for finishing.
	 */
	public boolean isReady();
}
