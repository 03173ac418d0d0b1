package de.zendemex.mtide.share.swing.wizard;

/**
 * Interface defintion for wizard dialog listener.
 *
 */
public interface WizardListener {

	/**
	 * Wizard process has been finished and the result may be retrieve from the
	 * dialog data.
	 */
	public void finished();

	/**
	 * Wizard has been canceled.
	 */
	public void cancelled();

}
