/*
 * Supplies the default search behaviour shared by every selector: findContainers walks the
 * container tree depth-first from root, tests matches on each container and adds hits to dest.
 * When findsMaximal is below Integer.MAX_VALUE, a bounded visitor is used that stops once that
 * many hits are found. The find cost factor combines an expected search fraction with the
 * subclass's match cost.
 */
package de.zendemex.mtsdk.query;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.util.ContainerUtils;

import java.util.Collection;

/**
 * Base class for all implementations of {@link Selector}.
 */
abstract class AbstractSelector implements Selector {
	/** counter of executions of matching with a selector */
	static int matchExecutionCounter = 0;

	@Override
	public boolean findRequiresADestSet() { return false; }

	@Override
	public int findsMaximal() { return Integer.MAX_VALUE; }

	@Override
	public final boolean findsBoundedMany() { return findsMaximal() < Integer.MAX_VALUE; }

	@Override
	public final boolean findsMaximalOne() { return findsMaximal() <= 1; }

	@Override
	public void findContainers(MtContainer root, Collection<MtContainer> dest) {
		// A bounded limit picks the visitor that can stop early; the unbounded visitor always
		// walks the whole tree.
		root.acceptMtContainerVisitor(findsBoundedMany() ? new BoundedMatchVisitor(dest) : new MatchVisitor(dest));
	}

	@Override
	public MtContainer findContainer(MtContainer root) {
		// There is no single-result lookup by default; the id selector overrides this together
		// with findsMaximal returning 1.
		throw new UnsupportedOperationException();
	}

	@Override
	public void analyseNextRoot(MtContainer root) {}

	/**
	 * Example: the class selector has cost 2 and no bound, so 1 + 2 * 0.2 = 1.4; the type selector
	 * gives 1 + 1.5 * 0.2 = 1.3.
	 */
	@Override
	public float getFindCostMeasureFactor() { return getExpectedFractionOfDeepSearch() + getMatchCostMeasure() * 0.2f; }

	private float getExpectedFractionOfDeepSearch() {
		return findsMaximalOne() ? NonTerminalSymbols.EXPECTED_FRACTION_OF_DEPTH_SEARCH_TO_FIND_A_SINGLE_ONE : 1;
	}

	// lookup visitors

	/** lookup visitor */
	private class MatchVisitor implements MtContainerVisitor {
		private final Collection<MtContainer> dest;

		private MatchVisitor(Collection<MtContainer> dest) {
			this.dest = dest;
		}

		@Override
		public void visit(MtContainer container) {
			// The counter is only incremented when assertions are enabled; the comparison holds
			// while it is non-negative.
			assert matchExecutionCounter++ > -1;
			if (matches(container)) {
				dest.add(container);
			}
			// Descent continues after a match, so nested matches are also collected, each parent
			// before its children.
			ContainerUtils.visitChildrenOfWith(container, this);
		}
	}

	/** lookup visitor bounded by {@link #findsMaximal()} */
	private class BoundedMatchVisitor implements MtContainerVisitor {
		private final Collection<MtContainer> dest;
		private final int findsMaximal = findsMaximal();
		private int foundCounter = 0;
		private boolean foundAll = false;

		private BoundedMatchVisitor(Collection<MtContainer> dest) {
			this.dest = dest;
		}

		@Override
		public void visit(MtContainer container) {
			assert matchExecutionCounter++ > -1;
			// Once the limit is reached, later visits return immediately, so the remaining
			// siblings and their subtrees are skipped.
			if (foundAll) { return; }
			if (matches(container)) {
				dest.add(container);
				++foundCounter;
				if (foundCounter >= findsMaximal) {
					foundAll = true;
					// Returning here also skips the children of the final match.
					return;
				}
			}
			ContainerUtils.visitChildrenOfWith(container, this);
		}
	}

}
