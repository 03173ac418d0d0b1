/*
 * Tokenizes and parses the query string once into a selector list, then returns a query that can
 * run against any root. Each run prepares the selector for that root, collects the matches, and
 * wraps them with the original query text.
 */
package de.zendemex.mtsdk.query;

import de.zendemex.mtsdk.core.query.MtQuery;
import de.zendemex.mtsdk.core.query.MtQueryParser;
import de.zendemex.mtsdk.core.query.MtQueryResultSet;
import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Default MtQueryParser
 */
public class QueryParser implements MtQueryParser {

	@Override
	public MtQuery parse(final String mtquery) throws MtQuerySyntaxError {
		final SelectorListSelector selector = new SelectorListSelector();
		// Syntax errors are thrown here at parse time, not later when the query is run.
		selector.parse(new TokenizerImpl(mtquery));
		return new MtQuery() {
			@Override
			public MtQueryResultSet query(MtContainer root) {
				selector.analyseNextRoot(root);
				ArrayList<MtContainer> dest;
				// Selectors that can yield the same container twice, such as parent() of two
				// siblings, collect into a set first; the copied list order is then unspecified.
				if (selector.findRequiresADestSet()) {
					HashSet<MtContainer> destSet = new HashSet<MtContainer>();
					selector.findContainers(root, destSet);
					dest = new ArrayList<MtContainer>(destSet);
				} else {
					dest = new ArrayList<MtContainer>();
					selector.findContainers(root, dest);
				}
				return new QueryResultSet(dest, mtquery);
			}
		};
	}
}
