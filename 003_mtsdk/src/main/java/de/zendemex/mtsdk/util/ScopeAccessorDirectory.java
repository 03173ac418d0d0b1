package de.zendemex.mtsdk.util;

import java.util.HashMap;

/**
 * A container to store accessors that takes an evaluation scope and returns a value of a specific type.
 *
 * If one needs to calculate different properties in a common scope under different id's, one might want to use a container like this.
 * This way, an arbitrary set of properties can be calculated by getting values from accessors and passing the result to a common output mechanism.
 *
 * @param VALUE
 * Value type.
 * @param SCOPE
 * Scope type.
 */
public class ScopeAccessorDirectory<VALUE, SCOPE>
{
	public interface Accessor<VALUE, SCOPE>
	{
		public VALUE get(SCOPE scope);
	}

	private final HashMap<String, Accessor<VALUE, SCOPE>> id2AccessorMap = new HashMap<>();

	/**
	 * Get the value of the accessor registered under the given name for the given scope.
	 *
	 * @return The accessor's value or the default value if no accessor with that name exists.
	 */
	public VALUE get(String name, SCOPE scope, VALUE defaultValue)
	{
		final Accessor<VALUE, SCOPE> accessor = id2AccessorMap.get(name);
		// The default is used only for a missing name; an accessor that returns null yields null.
		return accessor != null ? accessor.get(scope) : defaultValue;
	}

	public boolean isEmpty()
	{
		return id2AccessorMap.isEmpty();
	}

	public Accessor<VALUE, SCOPE> addUniquely(String name, Accessor<VALUE, SCOPE> accessor)
	{
		// A name can be registered only once, and there is no method to replace or remove it.
		if (id2AccessorMap.containsKey(name))
		{
			throw new IllegalArgumentException("accessor with name " + name + " already exists!");
		}
		// The key is absent at this point, so this always returns null.
		return id2AccessorMap.put(name, accessor);
	}
}
