package de.zendemex.mtsdk.core.query;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.util.List;

/**
 * The set of all results of a query
 */
public interface MtQueryResultSet {
	/**
	 * Sets a named value on the results; the overload below adds a recursive flag.
	 */
	public void set(String name, Object object);
	public void set(String name, Object object, boolean recursive);
	public List<MtContainer> getContainerList();
	public MtContainer get(int idx);
}
