/*
 * Static helpers that map between MtObject classes and MT XML, with no instance state. Namespace
 * URIs map to Java packages: the default namespace goes to the Container package, and "mtns:" URIs
 * carry a plugin package and optional XSD path. Element and type names map to class simple names,
 * and classes are loaded reflectively through a caller-supplied class loader. Default Java
 * bindings are built for schema attributes and elements, and these helpers also locate XSD
 * resources and render property values as text. Static fields initialize in declaration order, and
 * the XSD location comes from a system property read once at class load.
 */
package de.zendemex.mtsdk.mtxml;

import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.mtxml.javabinding.MtObjectFactory;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.PropertyAccessor;
import de.zendemex.mtsdk.mtxml.javabinding.accessors.ReflectivePropertyAccessor;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.MtAttributeObjectsBindingFactory;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.MtXmlAttributePropertyBindingFactory;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.MtXmlElementPropertyBindingFactory;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.ReflectiveContainerBinding;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaAttribute;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementInstance;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementType;
import de.zendemex.mtsdk.util.QName;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.WeakHashMap;

import org.w3c.dom.Element;

/**
 * <p>
 * This class is holding all the constants and static methods that are used for MTXML related methods within the SDK.
 * </p>
 */
public class MtXml
{
	/**
	 * Suffix that removeTypeSuffixFromeTypeName strips from schema type names, so "ButtonType"
	 * resolves to the class name "Button".
	 */
	public static final String              XS_TYPE_NAME_SUFFIX = "Type";

	public static final String              MT_NS_URI_SCEME_PREFIX = "mtns";

	/**
	 * Namespace URIs starting with this "mtns:" prefix are treated as plugin namespaces whose
	 * scheme-specific part begins with a Java package name.
	 */
	public static final String              MT_NS_URI_SCEME_PREFIX_WITH_COLON = MT_NS_URI_SCEME_PREFIX + ':';

	/**
	 * The system property name is this package's name plus ".xsdFile"; getMtXmlXsdFileURL reads
	 * it.
	 */
	public static final String              MTXML_XSD_FILE_URL_PROPERTY = MtXml.class.getPackage().getName() + ".xsdFile";

	public static final String              DEFAULT_MTXML_XSD_FILE_NAME       = "mtxml.xsd";

	/**
	 * Resolved relative to MtXml's own package and null if the resource is absent. It must stay
	 * declared above MTXML_XSD_URL and SCHEMA_LOCATION, whose static initializers read it in
	 * textual order; declared below them, it would still be null when they run.
	 */
	public static final URL                 DEFAULT_MTXML_XSD_URL             = MtXml.class.getResource(DEFAULT_MTXML_XSD_FILE_NAME);

	/**
	 * This is the XML namespace defined and used for MT XML files.
	 */
	public static final String              NAMESPACE_URI = "http://www.zendemex.de/mtxml";

	/**
	 * This is the URL of the MTXML .xsd file, taken from the system property {@link #MTXML_XSD_FILE_URL_PROPERTY} or defaulting to {@link #DEFAULT_MTXML_XSD_URL}.
	 */
	public static final URL MTXML_XSD_URL = getMtXmlXsdFileURL();

	/**
	 * This is the SCHEMA LOCATION defined and used for MT XML files.
	 */
	public static final String              SCHEMA_LOCATION = NAMESPACE_URI + " " + xsdUrlToStringWithShortDefault(MTXML_XSD_URL);

	/**
	 * The package name used for {@link MtObject} classes of the default namespace.
	 */
	public static final String MT_OBJECT_PACKAGE_NAME = Container.class.getPackage().getName();

	/**
	 * Class loader that loaded Container, usable as the loader for default-namespace MtObject
	 * classes.
	 */
	public static final ClassLoader DEFAULT_PLUGIN_LOADER = Container.class.getClassLoader();
	
	/**
	 * Keyed by concrete runtime class with weak keys, so cached entries do not keep a class
	 * loaded; getElementQNameByMtObject and getTypeQNameByMtObject both read and fill this one
	 * map.
	 */
	private static final WeakHashMap<Class<? extends MtObject>, QName> mtoClass2QNameCache = new WeakHashMap<Class<? extends MtObject>, QName>();

	/**
	 * Element names are managed under the MT XML namespace, while attribute names use a manager
	 * built with an empty namespace.
	 */
	public static final QName.QNameManager QNAME_MANAGER = new QName.QNameManager(NAMESPACE_URI);

	public static final QName.QNameManager ATTRIBUTE_QNAME_MANAGER = new QName.QNameManager("");

	/**
	 * Runs during static initialization of MtXml, so a malformed property value surfaces as a
	 * RuntimeException that fails class initialization; an unset property yields the bundled
	 * default.
	 */
	public static URL getMtXmlXsdFileURL()
	{
		String urlString = System.getProperty(MTXML_XSD_FILE_URL_PROPERTY);
		if (urlString == null)
		{
			return DEFAULT_MTXML_XSD_URL;
		}
		else
		{
			try
			{
				return new URL(urlString);
			}
			catch (MalformedURLException e)
			{
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * Both QName lookups delegate to their manager, so element and attribute names are kept apart.
	 */
	public static QName getQName(String name, String namespaceURI)
	{
		return QNAME_MANAGER.get(name, namespaceURI);
	}

	public static QName getAttributeQName(String name, String namespaceURI)
	{
		return ATTRIBUTE_QNAME_MANAGER.get(name, namespaceURI);
	}

	/**
	 * For the bundled default the bare file name is used, making SCHEMA_LOCATION the namespace, a
	 * space and "mtxml.xsd"; any other URL is written out in full.
	 */
	private static String xsdUrlToStringWithShortDefault(URL url)
	{
		if (url.equals(DEFAULT_MTXML_XSD_URL))
		{
			return DEFAULT_MTXML_XSD_FILE_NAME;
		}

		return url.toString();
	}

	/**
	 * The first call for a class computes simple class name plus namespace and caches it; later
	 * calls for any instance of the same class return the cached QName without recomputing.
	 */
	public static QName getElementQNameByMtObject(final MtObject mto)
	{
		Class<? extends MtObject> clazz = mto.getClass();
		QName qName = mtoClass2QNameCache.get(clazz);
		if (qName == null)
		{
			mtoClass2QNameCache.put(clazz, qName = MtXml.getQName(MtXml.getElementNameByMtObject(mto), MtXml.getElementNamespaceByMtObject(mto)));
		}
		return qName;
	}

	/**
	 * Uses the same cache and the same computation as getElementQNameByMtObject, so it returns
	 * whatever QName is cached for the class.
	 */
	public static QName getTypeQNameByMtObject(final MtObject mto)
	{
		Class<? extends MtObject> clazz = mto.getClass();
		QName qName = mtoClass2QNameCache.get(clazz);
		if (qName == null)
		{
			mtoClass2QNameCache.put(clazz, qName = MtXml.getQName(MtXml.getElementNameByMtObject(mto), MtXml.getElementNamespaceByMtObject(mto)));
		}
		return qName;
	}

	/**
	 * Finds the system specific namespace for the given {@link MtObject} with fallback to default namespace.
	 * 
	 * @param mto
	 * @return
	 */
	public static final String getElementNamespaceByMtObject(final MtObject mto) {
		// MtExtension instances get a plugin "mtns:" URI derived from their package and XSD file
		// name; every other MtObject lands in the default namespace.
		String usedNamespaceURI;
		if (mto instanceof MtExtension) {
			usedNamespaceURI = getMtNamespaceUriFromMtExtension((MtExtension) mto);
		} else {
			usedNamespaceURI = NAMESPACE_URI;
		}
		return usedNamespaceURI;
	}

	public static final String getElementNameByMtObject(final MtObject mto) {
		return MtXml.getElementNameByMtOClass(mto.getClass());
	}

	/**
	 * The element name is just the class's simple name, so a class Button in any package yields
	 * "Button".
	 */
	public static String getElementNameByMtOClass(final Class<? extends MtObject> mtoClass) {
		return mtoClass.getSimpleName();
	}

	/**
	 * Lowercasing uses Locale.ENGLISH so the result does not depend on the default locale; an
	 * empty name makes substring throw StringIndexOutOfBoundsException.
	 */
	public static boolean isPropertyName(final String elementName) {
		String begin = elementName.substring(0, 1);
		return begin == begin.toLowerCase(Locale.ENGLISH);
	}

	public static boolean isAttributeObjectName(final String elementName) {
		return !MtXml.isPropertyName(elementName);
	}

	/**
	 * Null stays null, arrays are joined with spaces by arrayToValueString, and any other value
	 * uses toString.
	 */
	public static String getPropertyValueString(final Object value)
	{
		if(value == null)
		{
			return null;
		}
		if(value.getClass().isArray())
		{
			return arrayToValueString(value);
		}
		else
		{
			return value != null ? value.toString() : null;
		}
	}

	public static String getArrayPropertyValueString(final Object value)
	{
		if(value == null)
		{
			return null;
		}
		return arrayToValueString(value);
	}

	/**
	 * Null elements are skipped and a separator is added only between appended values, so {1,
	 * null, 3} gives "1 3" and an empty array gives "".
	 */
	private static String arrayToValueString(final Object value)
	{
		StringBuilder b = new StringBuilder();
		int end = Array.getLength(value);
		for(int i = 0; i < end; ++i)
		{
			Object obj = Array.get(value, i);
			if(obj != null)
			{
				if(b.length() > 0)
				{
					b.append(' ');
				}
				b.append(obj);
			}
		}
		return b.toString();
	}

	/**
	 * The owning schema type is resolved to its class without consulting any binding already
	 * attached to it, and the name parts are null followed by the attribute's local name. This
	 * path always requests the non-type-aware binding, and any reflection failure is rethrown
	 * wrapped in a RuntimeException.
	 */
	public static MtXmlJavaBinding createDefaultMtXmlAttributePropertyBinding(MtXmlSchemaAttribute schemaAttribute, final ClassLoader classLoader)
	{
		try
		{
			MtXmlSchemaElementType owningType = schemaAttribute.getOwningType();
			String[] nameParts = new String[] {
					null,
					schemaAttribute.getQName().getName()};

			return createDefaultAttributePropertyBindingWithNameParts((Class<? extends MtObject>)MtXml.getMtOClassBySchemaElementTypeIgnoringExistingBinding(MtObject.class, owningType, classLoader),
					schemaAttribute,
					false,
					nameParts);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * The flag picks between a type-aware binding built by the factory and a plain binding backed
	 * by a ReflectivePropertyAccessor created from the class, attribute type and name parts.
	 */
	private static MtXmlJavaBinding createDefaultAttributePropertyBindingWithNameParts(final Class<? extends MtObject> mtOClass,
			final MtXmlSchemaAttribute schemaAttribute,
			final boolean isTypeAwareAttribute,
			final String... nameParts) throws NoSuchMethodException
	{
		if(isTypeAwareAttribute)
		{
			return createTypeAwareAttributePropertyBinding(mtOClass, schemaAttribute , nameParts);
		}
		else
		{
			return MtXmlAttributePropertyBindingFactory.newBinding(
					schemaAttribute,
					ReflectivePropertyAccessor.createInstance(mtOClass, schemaAttribute.getType(), nameParts),
					mtOClass);
		}
	}

	private static MtXmlJavaBinding createTypeAwareAttributePropertyBinding(final Class<? extends MtObject> mtOClass , final MtXmlSchemaAttribute schemaAttribute , final String...namePart) throws NoSuchMethodException
	{
		return MtXmlAttributePropertyBindingFactory.newTypeAwareBinding(schemaAttribute , mtOClass , namePart);
	}

	/**
	 * Child elements whose name starts lowercase become property bindings with no accessor prefix
	 * or postfix; all others become class bindings.
	 */
	public static MtXmlJavaBinding createDefaultMtXmlElementBinding(MtXmlSchemaElement childSchemaElement, final boolean isMultiValued, final ClassLoader classLoader)
	{
		if (MtXml.isPropertyName(childSchemaElement.getName()))
		{
			return createDefaultMtXmlElementPropertyBinding(childSchemaElement, isMultiValued, null, null , classLoader);
		}
		else
		{
			return createDefaultMtXmlElementClassBinding(childSchemaElement , isMultiValued ,classLoader);
		}
	}

	/**
	 * An accessor is created only when the element type allows text nodes; otherwise the factory
	 * receives a null accessor.
	 */
	private static MtXmlJavaBinding createDefaultMtXmlElementPropertyBinding(MtXmlSchemaElement schemaElement, final boolean isMultiValued, String prefix, String postfix, final ClassLoader classLoader)
	{
		try
		{
			Class<? extends MtObject> mtOClass = MtXml.getMtOClassBySchemaElementTypeIgnoringExistingBinding(MtObject.class, schemaElement.getOwningType(), classLoader);
			PropertyAccessor accessor = schemaElement.getType().allowsTextNodes() ?
					ReflectivePropertyAccessor.createInstance(mtOClass, schemaElement.getType(), prefix, schemaElement.getName(), postfix)
					:
						null;
					return MtXmlElementPropertyBindingFactory.newBinding(schemaElement, mtOClass, accessor);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static MtXmlJavaBinding createDefaultMtXmlElementClassBinding(MtXmlSchemaElement schemaElement, final boolean isMultiValued, final ClassLoader classLoader)
    {
        try
        {
            MtXmlSchemaElementInstance elementInstance = schemaElement.getElementInstance();

            // Elements substituting the schema's container element get a reflective container binding.
            if (elementInstance.isSubstituting(schemaElement.getSchema().getContainerElement().getElementInstance()))
            {
                return (MtXmlJavaBinding)new ReflectiveContainerBinding(classLoader, elementInstance);
			}
			else
			{
				// Elements that do not substitute the container element get a binding from a fresh
				// MtAttributeObjectsBindingFactory.
				return new MtAttributeObjectsBindingFactory().newBinding(schemaElement);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * A class from an existing binding's object factory takes precedence; the assignability check
	 * runs only with assertions enabled, and otherwise resolution falls back to the schema
	 * structure.
	 */
	public static <MTOBJECT extends MtObject> Class<? extends MTOBJECT> getMtOClassBySchemaElement(Class<MTOBJECT> assignesToClass, MtXmlSchemaElement element, final ClassLoader classLoader)
	throws ClassNotFoundException {
		if (element.hasMtXmlJavaBinding()) {
			MtObjectFactory<?> mtObjectFactory = element.getMtXmlJavaBinding().getMtObjectFactory();
			if (mtObjectFactory != null) {
				Class<?> clazz = mtObjectFactory.getMtObjectClass();
				assert (assignesToClass.isAssignableFrom(clazz));
				return (Class<? extends MTOBJECT>) clazz;
			}
		}

		return MtXml.getMtOClassBySchemaElementIgnoringExistingBinding(assignesToClass, element , classLoader);
	}

	/**
	 * A type with a base type is resolved through the type; otherwise the element's own namespace
	 * and name pick the class.
	 */
	private static <MTOBJECT extends MtObject> Class<? extends MTOBJECT> getMtOClassBySchemaElementIgnoringExistingBinding(Class<MTOBJECT> assignesToClass, MtXmlSchemaElement element, final ClassLoader classLoader)
	throws ClassNotFoundException {
		MtXmlSchemaElementType type = element.getType();
		return type.hasBaseType() ?
				MtXml.getMtOClassBySchemaElementTypeIgnoringExistingBinding(assignesToClass, type, classLoader)
				:
					MtXml.getMtOClassByNamespaceAndElementName(assignesToClass, element.getQName().getNamespaceURI(), element.getName(), classLoader);
	}

	/**
	 * A type with an owning element resolves through that element; a type without one uses its own
	 * namespace and its name minus the "Type" suffix.
	 */
	public static <MTOBJECT extends MtObject> Class<? extends MTOBJECT> getMtOClassBySchemaElementTypeIgnoringExistingBinding(Class<MTOBJECT> assignesToClass, MtXmlSchemaElementType type, final ClassLoader classLoader)
	throws ClassNotFoundException {
		MtXmlSchemaElement owningElement = type.getOwningElement();
		if (owningElement != null) {
			return MtXml.getMtOClassBySchemaElementIgnoringExistingBinding(assignesToClass, owningElement, classLoader);
		} else{
			return MtXml.getMtOClassByNamespaceAndElementName(assignesToClass, type.getQName().getNamespaceURI(), MtXml.getMtOClassNameFromElementTypeName(type.getName()), classLoader);
		}
	}

	private static String getMtOClassNameFromElementTypeName(String name) {
		return MtXml.removeTypeSuffixFromeTypeName(name);
	}

	/**
	 * "ButtonType" becomes "Button", and a name without the suffix is returned unchanged.
	 */
	public static String removeTypeSuffixFromeTypeName(String name) {
		if(name.endsWith(XS_TYPE_NAME_SUFFIX))
		{
			return name.substring(0, name.length() - XS_TYPE_NAME_SUFFIX.length());
		}
		else
		{
			return name;
		}
	}

	/**
	 * The namespace URI and local name come straight from the DOM element, so the element is
	 * expected to come from a namespace-aware parse.
	 */
	public static <MTOBJECT extends MtObject> Class<? extends MTOBJECT> getMtOClassByXmlElement(Class<MTOBJECT> assignesToClass, Element element, final ClassLoader classLoader)
	throws ClassNotFoundException
	{
		return MtXml.getMtOClassByNamespaceAndElementName(assignesToClass, element.getNamespaceURI(), element.getLocalName(), classLoader);
	}

	private static <MTOBJECT extends MtObject> Class<? extends MTOBJECT> getMtOClassByNamespaceAndElementName(Class<MTOBJECT> assignesToClass, String namespaceURI, String elementName, final ClassLoader classLoader)
	throws ClassNotFoundException
	{
		return getMtOClassByPackageAndClassName(assignesToClass, MtXml.getPackageFromNamespaceURI(namespaceURI), elementName, classLoader);
	}

	/**
	 * Class.forName is called with initialization enabled, so the class's static initializers run
	 * here; the cast is unchecked, and the assertion guards it only when assertions are enabled.
	 */
	private static <MTOBJECT extends MtObject> Class<? extends MTOBJECT> getMtOClassByPackageAndClassName(Class<MTOBJECT> assignesToClass, String packageName, String className, final ClassLoader classLoader)
	throws ClassNotFoundException
	{
		Class<?> clazz = Class.forName(packageName + '.' + className, true, classLoader);
		assert (assignesToClass.isAssignableFrom(clazz)): "The class " + clazz.getCanonicalName() + " is required to assign to " + assignesToClass + "!";
		return (Class<? extends MTOBJECT>) clazz;
	}

	/**
	 * The resolved class needs an accessible no-argument constructor; any lookup or instantiation
	 * failure is rethrown wrapped in a RuntimeException.
	 */
	public static <MTOBJECT extends MtObject> MTOBJECT createMtObjectInstanceFromNamespaceAndElementName(Class<MTOBJECT> assignesToClass, String namespaceURI, String elementName, final ClassLoader classLoader)
	{
		try
		{
			return getMtOClassByNamespaceAndElementName(assignesToClass, namespaceURI, elementName, classLoader).newInstance();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Null or the default namespace maps to the MtObject package. For an "mtns:" URI the text
	 * before the first slash is the package, so "mtns:com.example.plugin/web/plugin.xsd" gives
	 * "com.example.plugin". Without a slash, or with a slash at index 0, the whole part is
	 * returned, and any other URI is rejected.
	 */
	public static String getPackageFromNamespaceURI(String namespaceURI)
	{
		if ((namespaceURI == null) || NAMESPACE_URI.equals(namespaceURI))
		{
			return MT_OBJECT_PACKAGE_NAME;
		}

		if(isMtNamespaceURI(namespaceURI))
		{
			String schemeSpecificPart = getMtNsSchemaSpecificPart(namespaceURI);
			int i = schemeSpecificPart.indexOf('/');
			if(i > 0)
			{
				return schemeSpecificPart.substring(0, i);
			}
			else
			{
				return schemeSpecificPart;
			}
		}
		else
		{
			throw new IllegalArgumentException("cannot translate namespace '" + namespaceURI + "' to package name");
		}
	}

	/**
	 * Callers must first confirm the "mtns:" prefix via isMtNamespaceURI, since the first five
	 * characters are dropped unconditionally.
	 */
	private static String getMtNsSchemaSpecificPart(String namespaceURI) {
		return namespaceURI.substring(MT_NS_URI_SCEME_PREFIX_WITH_COLON.length());
	}

	/**
	 * Non-"mtns:" namespaces return null without touching the class loader, and a missing resource
	 * also yields null from getResourceAsStream.
	 */
	public static InputStream getXsdStreamByNamespaceURI(String namespaceURI, final ClassLoader classLoader)
	{
		if(isMtNamespaceURI(namespaceURI))
		{
			String schemeSpecificPart = getMtNsSchemaSpecificPart(namespaceURI);
			String path;
			int i = schemeSpecificPart.indexOf('/');
			if(i > 0)
			{
				// Translate 'com.example.myplugin/web/myfile.xsd' to 'com/example/myplugin/web/myfile.xsd'.
				path = schemeSpecificPart.substring(0, i).replace(".", "/") + '/' + schemeSpecificPart.substring(i + 1);
			}
			else
			{
				// Translate 'com.example.myplugin' to 'com/example/myplugin/myplugin.xsd'.
				path = schemeSpecificPart.replace(".", "/") + '/' + getPackageName(schemeSpecificPart) + ".xsd";
			}

			return classLoader.getResourceAsStream(path);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the last dotted segment, so "com.example.myplugin" gives "myplugin"; a name without
	 * dots is returned whole, because lastIndexOf gives -1.
	 */
	private static String getPackageName(String fullPackageName) {
		int k = fullPackageName.lastIndexOf('.');
		return fullPackageName.substring(k + 1);
	}


	/**
	 * Null-safe: a null URI is simply not an MT plugin namespace.
	 */
	public static boolean isMtNamespaceURI(final String namespaceURI)
	{
		return (namespaceURI != null) && namespaceURI.startsWith(MT_NS_URI_SCEME_PREFIX_WITH_COLON);
	}

	/**
	 * A package com.example.plugin with XSD file name "plugin" gives
	 * "mtns:com.example.plugin/plugin.xsd". getPackageFromNamespaceURI maps that URI back to the
	 * package, and getXsdStreamByNamespaceURI loads it as com/example/plugin/plugin.xsd. A null
	 * file name throws IllegalArgumentException.
	 */
	public static String getMtNamespaceUriFromMtExtension(MtExtension mtExtension) {
		StringBuilder sb = new StringBuilder(MT_NS_URI_SCEME_PREFIX_WITH_COLON);
		sb.append(mtExtension.getClass().getPackage().getName());
		String xsdFileName = mtExtension.getXsdFileName();
		if (xsdFileName != null) {
			sb.append('/').append(xsdFileName).append(".xsd");
			return sb.toString();
		}
		throw new IllegalArgumentException("XSD filename must not be null: " + mtExtension.getClass());
	}

	/**
	 * The default namespace has no prefix (null). When the URI contains a slash, the prefix is the
	 * text after it up to the first dot, so "mtns:com.example.plugin/plugin.xsd" gives "plugin".
	 * Without a slash, the last dotted segment is used, so "mtns:com.example.plugin" also gives
	 * "plugin".
	 */
	public static String getPrefixByNamespaceURI(String namespaceURI) {
		if ((namespaceURI == null) || NAMESPACE_URI.equals(namespaceURI)) {
			return null;
		}

		String[] strings = namespaceURI.split("/", 2);

		return strings.length > 1 ? strings[1].split("\\.", 2)[0] : getPackageName(strings[0]);
	}


}
