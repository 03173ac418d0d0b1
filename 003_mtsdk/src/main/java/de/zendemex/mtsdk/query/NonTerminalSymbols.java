package de.zendemex.mtsdk.query;

import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.ContainerUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Non-terminal rules in the MT query syntax tree.<br/>
 * A non-terminal rule provides methods to parse content of its type when the corresponding token is encountered.<br/>
 * <br/>
 */
enum NonTerminalSymbols {

	/** {@link Selector} for searching {@link MtContainer}s by their class */
	CLASS_SELECTOR {
		@Override
		public Selector parse(Selector selLeft, Selector selRight, Token token) throws MtQuerySyntaxError {
			final String className = token.getText();
			return new AbstractSimpleSelector() {
				@Override
				public boolean matches(MtContainer container) {
					return container.hasClass(className);
				}
				@Override
				public NonTerminalSymbols getType() { return NonTerminalSymbols.CLASS_SELECTOR; }
				@Override
				public float getMatchCostMeasure() { return 2f; }
			};
		}
	},
	/** {@link Selector} for searching {@link MtContainer}s by their id */
	ID_SELECTOR {
		@Override
		public Selector parse(Selector selLeft, Selector selRight, Token token) throws MtQuerySyntaxError {
			final String id = token.getText();
			return new AbstractSimpleSelector() {
				@Override
				public boolean matches(MtContainer container) { return id.equals(container.getId()); }
				@Override
				public NonTerminalSymbols getType() { return NonTerminalSymbols.ID_SELECTOR; }
				@Override
				public float getMatchCostMeasure() { return 1f; }
				// Fixed value, lower than the inherited formula would give (0.8 + 1 * 0.2 = 1.0),
				// because lookup goes through findContainerById.
				@Override
				public float getFindCostMeasureFactor() { return 0.8f; }
				@Override
				public void findContainers(MtContainer root, Collection<MtContainer> dest) {
					// Uses direct id lookup instead of visiting every container. It adds at most
					// one result.
					MtContainer c = findContainer(root);
					if (c != null) { dest.add(c); }
				}
				@Override
				public MtContainer findContainer(MtContainer root) { return ContainerUtils.findContainerById(root, id); }
				@Override
				public int findsMaximal() { return 1; }
			};
		}
	},
	/** {@link Selector} for searching {@link MtContainer}s by their exact type */
	TYPE_SELECTOR {
		@Override
		public Selector parse(Selector selLeft, Selector selRight, Token token) throws MtQuerySyntaxError {
			final String type = token.getText();
			return new AbstractSimpleSelector() {
				@Override
				public boolean matches(MtContainer container) {
					// The simple class name must be equal. Subclasses of the named type do not
					// match, and the package is ignored.
					return container.getClass().getSimpleName().equals(type);
				}
				@Override
				public NonTerminalSymbols getType() { return NonTerminalSymbols.TYPE_SELECTOR; }
				@Override
				public float getMatchCostMeasure() { return 1.5f; }
			};
		}
	},
	/** {@link Selector} for superior->subordinate relationship */
	CHILDREN_SELECTOR {
		@Override
		public AbstractComplexSelector parse(final Selector selLeft, final Selector selRight, Token token)
		throws MtQuerySyntaxError {
			return new AbstractComplexSelector() {
				@Override
				public boolean matches(MtContainer container) {
					// The right side is checked first so that the ancestor walk runs only for
					// candidates. Without a right side, any container with a matching ancestor
					// qualifies.
					if (selRight != null && !selRight.matches(container))  {
						return false;
					}
					// The walk starts at the parent, so the container itself never counts as its
					// own ancestor.
					for (MtContainer parent = container.getParent(); parent != null; parent = parent.getParent()) {
						if (selLeft.matches(parent))  {
							return true;
						}
					}
					return false;
				}
				@Override
				public NonTerminalSymbols getType() { return NonTerminalSymbols.CHILDREN_SELECTOR; }
				// Example: left class (2) and right ID (1) give 0.1 * 0.5 * 10 * 2 + 1 = 2.0.
				// Without a right side this is 1 * 0.5 * 10 * 2 = 10.
				@Override
				public float getMatchCostMeasure() {
					// optimize for most-right as ID with fast find
					return (selRight != null ? 0.1f : 1f)
							* 0.5f * EXPECTED_DEPTH * selLeft.getMatchCostMeasure()
							+ (selRight != null ? selRight.getMatchCostMeasure() : 0);
				}
				@Override
				public void analyseNextRoot(MtContainer root) {
					selLeft.analyseNextRoot(root);
					if (selRight != null) { selRight.analyseNextRoot(root); }
				}
			};
		}
	},
	/**
	 * {@link Selector} for superior->subordinate relationship by `>` (only direct children)
	 */
	DIRECT_CHILDREN_SELECTOR {
		@Override
		public AbstractComplexSelector parse(final Selector selLeft, final Selector selRight, Token token) throws MtQuerySyntaxError {
			// The variant is chosen once at parse time, so matches() never tests selRight for
			// null.
			return selRight != null ? new AbstractComplexSelector() {
				@Override
				public boolean matches(MtContainer container) {
					MtContainer parent = container.getParent();
					// A root has no parent and therefore never matches.
					return parent != null && selLeft.matches(parent) && selRight.matches(container);
				}

				@Override
				public NonTerminalSymbols getType() { return NonTerminalSymbols.DIRECT_CHILDREN_SELECTOR; }

				@Override
				public float getMatchCostMeasure() { return selLeft.getMatchCostMeasure() + selRight.getMatchCostMeasure(); }

				@Override
				public void analyseNextRoot(MtContainer root) {
					selLeft.analyseNextRoot(root);
					selRight.analyseNextRoot(root);
				}
			} : new AbstractComplexSelector() {
				@Override
				public boolean matches(MtContainer container) {
					MtContainer parent = container.getParent();
					return parent != null && selLeft.matches(parent);
				}

				@Override
				public NonTerminalSymbols getType() { return NonTerminalSymbols.DIRECT_CHILDREN_SELECTOR; }

				@Override
				public float getMatchCostMeasure() { return selLeft.getMatchCostMeasure(); }

				@Override
				public void analyseNextRoot(MtContainer root) {
					selLeft.analyseNextRoot(root);
				}
			};
		}
	},
	/**
	 * parser and selector for the .parent() function
	 */
	PARENT_SELECTOR {
		@Override
		public AbstractComplexSelector parse(final Selector selLeft, final Selector selRight, final Token nextToken)
		throws MtQuerySyntaxError {
			// Returns null unless the token is the ID "parent". Callers must read null as "not
			// this function".
			if (nextToken.getType() != TokenType.ID || !nextToken.getText().equals("parent")) { return null; }

			return new AbstractComplexSelector() {
				@Override
				public NonTerminalSymbols getType() { return PARENT_SELECTOR; }

				@Override
				public void analyseNextRoot(MtContainer root) { selLeft.analyseNextRoot(root); }

				@Override
				public boolean matches(MtContainer container) {
					// A container matches when at least one direct child matches selLeft.
					for (final MtContainer child : container.getChildrenArray()) {
						if (selLeft.matches(child)) { return true; }
					}
					return false;
				}

				@Override
				public float getMatchCostMeasure() { return 2f * selLeft.getMatchCostMeasure(); }

				// Finding runs through selLeft and then steps up one level, so selLeft's find cost
				// applies.
				@Override
				public float getFindCostMeasureFactor() { return selLeft.getFindCostMeasureFactor(); }

				@Override
				public void findContainers(MtContainer root, Collection<MtContainer> dest) {
					assert !findRequiresADestSet() || dest instanceof Set;
					// This path relies on selLeft overriding findContainer. The base
					// implementation throws.
					if (selLeft.findsMaximalOne()) {
						MtContainer c = selLeft.findContainer(root);
						if (c == null) { return; }
						c = c.getParent();
						if (c != null) { dest.add(c); }
					} else {
						// Several matches can share a parent, so dest may receive duplicates. That
						// is why findRequiresADestSet() is true here.
						Collection<MtContainer> tmp = selLeft.findRequiresADestSet() ? new LinkedHashSet<MtContainer>() : new ArrayList<MtContainer>();
						selLeft.findContainers(root, tmp);
						for (MtContainer c : tmp) {
							MtContainer parent = c.getParent();
							if (parent != null) { dest.add(parent); }
						}
					}
				}
				@Override
				public boolean findRequiresADestSet() { return !selLeft.findsMaximalOne(); }
			};
		}
	};

	/**
	 * expected fraction of scene graph traversings that an object is viewed until found
	 * if a selector only finds a single container.
	 */
	static final float EXPECTED_FRACTION_OF_DEPTH_SEARCH_TO_FIND_A_SINGLE_ONE = 0.8f;

	private static final float EXPECTED_CHILDREN_NUMBER = 4f;
	private static final float EXPECTED_DEPTH = 10f;

	/**
	 * Lets this type parse a {@link Selector} from the given token.
	 *
	 * @param selLeft is the superior {@link Selector}.<br/>For complex (non-simple) selectors.
	 * @param selRight is the subordinate {@link Selector Selectors}.<br/>For complex (non-simple) selectors.
	 * @param nextToken to parse
	 *
	 * @return  the parsed {@link Selector}
	 *
	 * @throws MtQuerySyntaxError on failing to parse
	 */
	public abstract Selector parse(Selector selLeft, Selector selRight, Token nextToken) throws MtQuerySyntaxError;

	}
