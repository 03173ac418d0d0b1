package de.zendemex.mtsdk.core.query;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

/**
 * A query is a predefined search on a MtProject, similar to a Regular Expression.
 */
public interface MtQuery {
	/**
	 * Runs the search from root and returns the matches as a result set.
	 */
	MtQueryResultSet query(MtContainer root);
}
