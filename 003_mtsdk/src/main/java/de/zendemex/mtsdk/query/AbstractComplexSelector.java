package de.zendemex.mtsdk.query;

/**
 * Base class for selectors with sub-selectors.
 */
abstract class AbstractComplexSelector extends AbstractSelector {

	/**
	 * Complex selectors are built from other selectors, so they never count as simple.
	 */
	@Override
	public boolean isSimpleSelector() { return false; }

}
