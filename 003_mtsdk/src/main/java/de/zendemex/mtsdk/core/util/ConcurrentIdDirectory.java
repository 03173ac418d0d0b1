package de.zendemex.mtsdk.core.util;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * Map for containing elements of type {@code T}. Elements can only be set once and single elements can not be removed again. Accessing elements can easily be done
 * with a {@code String} id obtained from elements of type {@code T} by their {@code getId} method because the class is parameterized with {@code T}
 * extends {@code IdItem}.
 *
 * @ThreadSafe
 */
public class ConcurrentIdDirectory<T extends IdItem> {

	/**
	 * Keyed by each item's getId value. Single entries are never removed; only clear empties the
	 * directory, after which ids can be registered again.
	 */
	private ConcurrentHashMap<String, T> entries = new ConcurrentHashMap<String, T>();

	public final void register(T item) {

		String id = item.getId();
		if (id == null) {
			throw new IllegalArgumentException();
		}
		if (entries.putIfAbsent(id, item) != null) {
			throw new IllegalStateException("entry with id='" + id + "' already set!");
		}
	}

	public final T get(String id) {
		if (id == null) {
			throw new IllegalArgumentException();
		}
		T item = entries.get(id);
		// ConcurrentHashMap holds no null values, so null here always means the id is absent.
		if (item == null) {
			throw new NoSuchElementException("there is no item with id = '" + id + "'.");
		}
		return item;
	}

	public void clear() {
		entries.clear();
	}

}
