/*
 * Parses a comma-separated list of selectors from a Tokenizer and keeps each list item as a child
 * selector. Matching and finding are then delegated to those children, with shortcuts when there
 * is exactly one child (isSingleton) or none. analyseNextRoot must run before each find on a new
 * root. It adds up the children's costs and chooses between letting each child find and merging
 * into a Set, or using the superclass's own find, whichever reports the lower cost.
 */
package de.zendemex.mtsdk.query;

import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.Stack;

/**
 * The selector list SelectorListSelector is the root class for the selector tree.
 * The selector list is a comma separated list of selectors.
 * It is the top symbol of the CSS selector grammar and expands into the possible selector types.
 * 
 */
final class SelectorListSelector extends AbstractComplexSelector {
	/**
	 * List of elementary selectors
	 */
	private final ArrayList<Selector> children = new ArrayList<Selector>();
	
	/**
	 * Set only when the list has exactly one item, and then used in place of iterating over
	 * children.
	 */
	private Selector child = null;
	private boolean isSingleton;
	private float matchCost;
	private float findCostFactor;
	private boolean isEmpty;
	private boolean isFindAndMergeFaster;
	private int findsMaximal;
	
	@Override
	public boolean matches(MtContainer container) {
		if (isSingleton) {
			return child.matches(container);
		}
		if (isEmpty) {
			return false;
		}
		for (Selector s : children) {
			if (s.matches(container)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean parse(Tokenizer tokenizer) throws MtQuerySyntaxError {
	  /**
	   * Selector stack
	   */
		Stack<Selector> selectorStack = new Stack<Selector>();

// token = ( ID | CLASS )
//
// SelectorList :  ConditionalSelector { "," ConditionalSelector }
// ConditionalSelector : SimpleSelector { token }
// SimpleSelector :  ( TypeSelector | token { UniversalSelector | IdSelector | ParentSelector | ClassSelector } )			
// TypeSelector : token
// UniversalSelector : "*"
// IdSelector : "#" token
// ParentSelector : ":" token
// ClassSelector : "."token
		
		while (true) {
			// The stack holds the selector built so far for the current list item; each further
			// token either extends it or, at a comma or at EOF, closes the item.
			Token tok = tokenizer.getNextToken();
			
			Selector newSel = null;

			if (selectorStack.isEmpty()) {
				// The first token of an item must start a direct selector; a leading comma or an
				// empty query returns null here and is reported as a syntax error.
				newSel = tok.parseAsDirectSelector(tokenizer, false);
			}
			else {
				Selector sel = selectorStack.pop();
				if (tok.isListSep()) {
					children.addAll(selectorStack);
					children.add(sel);
					if(tok.isEnd()) {
						final int size = children.size();
						this.isSingleton = size == 1;
						if(isSingleton) {
							this.child = children.get(0);
						}
						this.isEmpty = size == 0;
						if(size > 1) {
							// Sorted with MatchCostComparator because matches checks the children
							// in order and returns at the first hit.
							Collections.sort(children, MatchCostComparator.INSTANCE);
						}
						return true;
					}
					selectorStack.clear();
					continue;
				}
				if (sel.isSimpleSelector()) {
					// Tokens that follow an item that is not a simple selector leave newSel null
					// and end in a syntax error.
					newSel = tok.parseAfterSimpleSelector(tokenizer, sel);
				}
			}

			if (newSel == null) {
				throw new MtQuerySyntaxError("wrong token: " + tok);
			}
			else {
				selectorStack.push(newSel);
			}
		}
	}
	
	@Override
	public void analyseNextRoot(MtContainer root) {
		findCostFactor = 0;
		matchCost = 0;
		findsMaximal = 0;
		for (Selector s : children) {
			s.analyseNextRoot(root);
			findCostFactor += s.getFindCostMeasureFactor();
			matchCost += s.getMatchCostMeasure();
			// Once any child is unbounded, the total stays at Integer.MAX_VALUE; children bounded
			// at 1 and 2 give 3.
			if(findsMaximal != Integer.MAX_VALUE) {
				if(s.findsBoundedMany()) {
					findsMaximal += s.findsMaximal();
				}
				else {
					findsMaximal = Integer.MAX_VALUE;
				}
			}
		}

		float visitorFindCostFactor = super.getFindCostMeasureFactor();
		// The cheaper of the two strategies decides findCostFactor, so the cost reported to
		// callers matches the path findContainers will take.
		isFindAndMergeFaster = findCostFactor < visitorFindCostFactor;
		if (!isFindAndMergeFaster) {
			findCostFactor = visitorFindCostFactor;
		}
	}
	
	@Override
	public MtContainer findContainer(MtContainer root) {
		if(isSingleton) {
			return child.findContainer(root);
		}
		if(isEmpty) {
			return null;
		}
		else {
			return super.findContainer(root);
		}
	}
	
	@Override
	public int findsMaximal() {
		return findsMaximal;
	}
	
	@Override
	public boolean findRequiresADestSet() {
		// Merging the results of several children can find the same container more than once, so a
		// Set is needed whenever that path is used.
		return !isEmpty && isFindAndMergeFaster() && (!isSingleton || child.findRequiresADestSet());
	}
	
	private boolean isFindAndMergeFaster() {
		return isFindAndMergeFaster;
	}
	
	@Override
	public void findContainers(MtContainer root, Collection<MtContainer> dest) {
		if(isEmpty) {
			return;
		}
		else if(isFindAndMergeFaster()) {
			if(!isSingleton) {
				assert dest instanceof Set;
				for (Selector selector : children) {
					selector.findContainers(root, dest);
				}
			}
			else {
				Selector selector = this.child;
				if(selector.findRequiresADestSet()) {
					assert dest instanceof Set;
				}
				selector.findContainers(root, dest);
			}
		}
		else {
			super.findContainers(root, dest);
		}
	}
	
	@Override
	public NonTerminalSymbols getType() {
		// The list is not one of the NonTerminalSymbols, so it reports no type.
		return null;
	}

	@Override
	public float getMatchCostMeasure() {
		return matchCost;
	}
	
	@Override
	public float getFindCostMeasureFactor() {
		return findCostFactor;
	}
}
