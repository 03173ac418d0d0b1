package de.zendemex.mtsdk.query;

/**
 * Base class for selectors without sub-selectors.
 */
abstract class AbstractSimpleSelector extends AbstractSelector {

	/**
	 * Simple selectors test a container directly and wrap no other selectors.
	 */
	@Override
	public boolean isSimpleSelector() { return true; }

}
