/*
 * Map that sends lookups to a backend map and keeps a parallel list of its values in insertion
 * order, so values() iterates in the order the entries were put. put and remove update both
 * backends together. Replacing a key's value removes the old value from the list and appends the
 * new one, so that entry moves to the end. The key and entry views are read-only, so they cannot
 * change the map without changing the list.
 */
package de.zendemex.mtsdk.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValueOrderPreservingMap<K, V> implements Map<K, V>
{

	/**
	 * Back-end map where all elements are put and managed.
	 */
	final Map<K, V> mapBackend;

	/**
	 * Backend list holding the values in the order as they are inserted
	 * in the backend map.
	 */
	final List<V> listBackend;

	final List<V> unmodifieableListBackend;

	/**
	 * Keeps the passed instances without reconciling them, so they should start empty or already
	 * in step.
	 */
	public ValueOrderPreservingMap(Map<K, V> mapBackend, List<V> listBackend)
	{
		this.mapBackend = mapBackend;
		this.listBackend = listBackend;
		this.unmodifieableListBackend = Collections.unmodifiableList(listBackend);
	}

	/**
	 * Constructor just calling {@link #ValueOrderPreservingMap(Map, List)} with an
	 * {@link ArrayList} and a {@link HashMap} as back-end instances.
	 */
	public ValueOrderPreservingMap()
	{
		this(new HashMap<K, V>(), new ArrayList<V>());
	}

	@Override
	public void clear()
	{
		listBackend.clear();
		mapBackend.clear();
	}

	@Override
	public boolean containsKey(Object key)
	{
		return mapBackend.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value)
	{
		return mapBackend.containsValue(value);
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet()
	{
		return Collections.unmodifiableMap(mapBackend).entrySet();
	}

	@Override
	public boolean equals(Object o)
	{
		// Also compares the value lists, so maps with the same entries put in a different order
		// are not equal; hashCode uses only the map, which keeps equal objects hashing alike.
		return o instanceof ValueOrderPreservingMap
			&& mapBackend.equals(((ValueOrderPreservingMap<?,?>)o).mapBackend)
			&& listBackend.equals(((ValueOrderPreservingMap<?,?>)o).listBackend);
	}

	@Override
	public V get(Object key)
	{
		return mapBackend.get(key);
	}

	@Override
	public int hashCode()
	{
		return mapBackend.hashCode();
	}

	@Override
	public boolean isEmpty()
	{
		return mapBackend.isEmpty();
	}

	@Override
	public Set<K> keySet()
	{
		return Collections.unmodifiableMap(mapBackend).keySet();
	}

	@Override
	public V put(K key, V value)
	{
		V oldValue = mapBackend.put(key, value);
		if (oldValue != null)
		{
			listBackend.remove(oldValue);
		}
		listBackend.add(value);
		return oldValue;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m)
	{
		// Rejected; entries must go through put so that the value list stays in step.
		throw new UnsupportedOperationException();
	}

	@Override
	public V remove(Object key)
	{
		V remove = mapBackend.remove(key);
		if (remove != null)
		{
			listBackend.remove(remove);
		}
		return remove;
	}

	@Override
	public int size()
	{
		return mapBackend.size();
	}

	@Override
	public List<V> values()
	{
		return unmodifieableListBackend;
	}

	@Override
	public String toString()
	{
		return mapBackend.toString();
	}
}
