package de.zendemex.mtsdk.util;

import java.util.HashMap;

/**
 * Improved wrapper for elements, attributes or XML namespaces. Useful as hash key for
 * attribute names, etc..
 */
public final class QName
{
	/** Local part of the name, the element/attribute name. */
	final String name;
	/** Namespace URI if it exist. */
	final String namespaceURI;
	/** Shortcut which can be used as hash key. */
	final String composed;


	/**
	 * Private, so instances only come from QNameManager, which gives every composed string a
	 * single instance.
	 */
	private QName(String name, String namespaceURI, String composed)
	{
		assert (name != null);
		this.name = name;
		this.namespaceURI = namespaceURI;
		this.composed = composed;
	}
	
	@Override
	public int hashCode()
	{
		// Equality and hash use name and namespace only; composed is ignored, and a null namespace
		// counts as its own value.
		return name.hashCode() + (namespaceURI != null ? namespaceURI.hashCode() : 0);
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof QName
			&& ((QName)obj).name.equals(name)
			&& (namespaceURI == null
				? ((QName)obj).namespaceURI == null
				: ((QName)obj).namespaceURI.equals(namespaceURI));
	}

	public String getName()
	{
		return name;
	}

	public String getNamespaceURI()
	{
		return namespaceURI;
	}

	@Override
	public String toString()
	{
		return getComposed();
	}

	/**
	 * @return The whole name composed of namespaceURI and name.
	 */
	public String getComposed()
	{
		return composed;
	}


	/**
	 * Use the manager to create and cache {@link QName}s.
	 */
	public static final class QNameManager
	{
		private final String defaultNamespace;
		/**
		 * Plain HashMap: concurrent calls to get need external synchronization.
		 */
		private final HashMap<String, QName> map = new HashMap<>();


		/**
		 * @param defaultNamespace
		 * Default name space. Any elements, attributes etc can be assumed to be member
		 * of this name space.
		 */
		public QNameManager(String defaultNamespace)
		{
			this.defaultNamespace = defaultNamespace;
		}

		/**
		 * Composes the real XML name from detected namespace URI and name fragments.
		 * Thus, they can relate to real entries in the document. E.g., &lt;foo:bar xmlns:foo="bar"/&gt;
		 *
		 * @param name
		 * The name part of the element or attribute.
		 * @param namespaceURI
		 * If not null and not the default namespace, it is prepended as namespace identifier.
		 * @return The composed name.
		 */
		public String compose(String name, String namespaceURI)
		{
			// For example, with default namespace "x", ("bar", "foo") gives "foo:bar", while
			// ("bar", null) and ("bar", "x") both give "bar".
			return isDefaultNamespace(namespaceURI) ? name : namespaceURI + ":" + name;
		}

		private boolean isDefaultNamespace(String namespaceURI)
		{
			return namespaceURI == null
				|| namespaceURI.equals(defaultNamespace);
		}

		/**
		 * Use this method to retrieve cached (and therefore, unique) {@link QName}
		 * instances. Re-instantiation of {@link QName}s should be avoided.
		 *
		 * @return
		 * The unique {@link QName} instance corresponding to the arguments.
		 */
		public QName get(String name, String namespaceURI)
		{
			final String compose = compose(name, namespaceURI);
			// Keyed by the composed string, so all arguments that compose alike get the first
			// instance created. That instance keeps the name and namespace it was created with,
			// e.g. null instead of the default namespace.
			QName qName = map.get(compose);
			if (qName == null)
			{
				map.put(compose, qName = new QName(name, namespaceURI, compose));
			}
			return qName;
		}
	}
}
