package de.zendemex.mtsdk.query;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.util.Collection;

/**
 * Interface for Selector objects. 
 * A Selector object represents a selector construct such as ".foo".
 * 
 */
interface Selector {
	/**
	 * @param container Container to check if it matches this Selector.
	 * @return True, if container matches this selector.
	 */
	boolean matches(MtContainer container);
	/**
	 * Finds all Containers matching this selector with this selector as the last
	 * in a selector chain and puts them into {@code dest}.
	 * 
	 * @param root Starting Shape Container.
	 * @param dest Collection into which all matching Containers will be put.
	 */
	void findContainers(MtContainer root, Collection<MtContainer> dest);
	/**
	 * Finds a single Container matching this selector, starting at {@code root}.
	 *
	 * @param root Starting Shape Container.
	 * @return Either <code>null</code> if no MtContainer is found or the MtContainer found.
	 */
	MtContainer findContainer(MtContainer root);
	
	/**
	 * May be null; SelectorListSelector returns null.
	 */
	NonTerminalSymbols getType();

	/**
	 * Only a simple selector can be extended by the token that follows it during parsing. After
	 * any other selector, a token other than a list separator is a syntax error.
	 */
	boolean isSimpleSelector();
	/**
	 * Prepares the next calls of findContainer[s] and matches for a new root container.
	 * 
	 * @param root
	 */
	void analyseNextRoot(MtContainer root);
	/**
	 * a value which indicates how expensive a {@link #matches(MtContainer)} call may be.
	 * 
	 */
	float getMatchCostMeasure();
	/**
	 * a value which indicates how expensive {@link #findContainer(MtContainer)} and/or 
	 * {@link #findContainers(MtContainer, Collection)} may be.
	 * 
	 * The actual cost depends on the MtContainer instances and is determined
	 * by {@link #analyseNextRoot(MtContainer)}.
	 */
	float getFindCostMeasureFactor();
	
	/**
	 * True, if find can also identify the same Container multiple times, so that
	 * the destination collection has to be a set.
	 */
	boolean findRequiresADestSet();
	/**
	 * True, if the find finds at most one Container.
	 */
	boolean findsMaximalOne();
	/**
	 * True, if find finds a maximum of Containers that is constant (e.g. "A's great-great-great-grand parent" does not depend on the actual root and actual path).
	 * 
	 * @see #findsMaximal
	 */
	boolean findsBoundedMany();
	
	/**
	 * Returns the maximum number of Containers this could find. 
	 * For "A's parent"-Selector this is one.
	 */
	int findsMaximal();
}
