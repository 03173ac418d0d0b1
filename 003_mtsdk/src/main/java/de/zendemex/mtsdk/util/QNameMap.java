package de.zendemex.mtsdk.util;

import java.util.HashMap;

/**
 * Improved hash map to store attributes, elements or other things which
 * are identified by a name and a namespace. Thus, such a map also can
 * handle names like "foo:bar" consistently. The consistency is realized
 * by using an instance of {@link QName} as key in the map internally.
 *
 * @param VAL The type of the values to store in the map.
 */
public abstract class QNameMap<VAL> extends HashMap<QName, VAL>
{
	private static final long serialVersionUID = 1L;


	/**
	 * Calculator to derive the namespace from the given (base or target) object for example.
	 *
	 * @param SOURCE
	 * The type of the source from which the namespace is to be derived.
	 */
	public interface NamespaceCalculator<SOURCE>
	{
		/**
		 * Do the caclulation.
		 *
		 * @param src
		 * The source object from which the namespace is to be derived.
		 * @return
		 * Calculated namespace.
		 */
		public String calcNamespace(SOURCE src);
	}

	/**
	 * Returns {@link QName} manager instance, which can be used to get unique
	 * {@link QName}s. These are required, in order to access the {@link QNameMap}. For
	 * thread safety, access to the map should be synchronized.
	 *
	 * @return {@link QName} manager instance, which can be used to get unique
	 * {@link QName}s.
	 */
	protected abstract QName.QNameManager getQNameManager();

	/**
	 * Get an entry based on a qualified name (name plus namespace).
	 *
	 * @return The value or null if no entry was found.
	 */
	public VAL get(String name, String namespaceURI)
	{
		// Even a lookup that finds nothing creates and caches a QName in the manager.
		return super.get(getQNameManager().get(name, namespaceURI));
	}

	/**
	 * Get an entry based on a qualified name (name plus namespace).
	 *
	 * @param qNamed
	 * Object containing a {@link QName} to use for the lookup.
	 * @return The value or null if no entry was found.
	 */
	public VAL get(QNamed qNamed)
	{
		// Uses the object's own QName for equality, so its namespace must match the stored key's
		// exactly; default and null namespaces are not merged here.
		return super.get(qNamed.getQName());
	}

	/**
	 * Put for a qualified name (name plus namespace).
	 *
	 * @param name
	 * The {@link QName} combines name and namespace to identify things within
	 * an XML scope.
	 * @param namespaceURI
	 * The {@link QName} combines name and namespace to identify things within
	 * an XML scope.
	 * @param value
	 * Value associated with the {@link QName} specified by name and namespace.
	 * @return The previous value associated with the {@link QName} or null if there was none.
	 */
	public VAL put(String name, String namespaceURI, VAL value)
	{
		// Key goes through the manager, so it equals keys built by get(String, String) for the
		// same arguments.
		return super.put(getQNameManager().get(name, namespaceURI), value);
	}


	/**
	 * Put by passing a QNamed instance.
	 *
	 * @param qNamed
	 * The object from which the {@link QName} is to be extracted to lookup the name.
	 * @param value
	 * Value associated with the {@link QName} specified by name and namespace.
	 * @return The previous value associated with the {@link QName} or null if there was none.
	 */
	public VAL put(QNamed qNamed, VAL value)
	{
		// Stores the object's QName as is, without going through the manager.
		return super.put(qNamed.getQName(), value);
	}

}
