/*
 * Builds bindings that map a property of an MtObject to an XML attribute of its element. The plain
 * binding reads the attribute straight off the parent element and writes it back only when a value
 * string exists; the type-aware variant also inspects the owning element's type attribute and
 * routes parsing to a binding whose accessor path ends with that type value. The instance method
 * creates bindings from an accessor supplied by the base factory, while the static methods build
 * them from an accessor already in hand.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.MtXmlGenerator;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;
import de.zendemex.mtsdk.mtxml.javabinding.NoSuchNodeException;
import de.zendemex.mtsdk.mtxml.javabinding.PropertyAccessor;
import de.zendemex.mtsdk.mtxml.javabinding.PropertyAccessorFactory;
import de.zendemex.mtsdk.mtxml.javabinding.accessors.ReflectivePropertyAccessor;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaAttribute;

import java.util.Arrays;
import java.util.HashMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class MtXmlAttributePropertyBindingFactory
		extends
		MtXmlNodePropertyBindingFactory<MtXmlSchemaAttribute>
{
	public static class MtXmlAttributePropertyBinding
			extends
			Binding<MtXmlSchemaAttribute>
	{
		public MtXmlAttributePropertyBinding(MtXmlSchemaAttribute node,
				PropertyAccessor accessor,
				Class<? extends MtObject> mtOClass)
		{
			super(node, mtOClass, accessor);
		}

		@Override
		protected void addXmlNode(MtXmlGeneratorSession generatorSession,
				MtObject parentMtO, Element parentXmlElement,
				MtXmlSchemaAttribute schemaNode, String valueString)
		{
			// A null value string leaves the attribute off the element entirely, so an unset
			// property produces no empty attribute.
			if (valueString != null)
			{
				MtXmlGenerator.setXmlAttribute(parentXmlElement,
						schemaNode.getName(), valueString);
			}
		}

		@Override
		protected Node findNode(Element parentXmlElement,
				MtXmlSchemaAttribute schemaNode)
				throws NoSuchNodeException
		{
			Attr attributeNode = parentXmlElement
					.getAttributeNode(schemaNode.getName());
			if (attributeNode != null)
			{
				return attributeNode;
			}

			// An absent attribute is reported by exception, not by returning null.
			throw new NoSuchNodeException();
		}
	};

	protected static class TypeAwareAttributePropertyBinding extends MtXmlAttributePropertyBinding
	{
		/**
		 * Cache of bindings keyed by type attribute value, filled lazily, so each distinct value
		 * builds its reflective accessor once.
		 */
		private final HashMap<String, MtXmlAttributePropertyBinding> typedBindings = new HashMap<String, MtXmlAttributePropertyBinding>();
		private final String[] nameParts;

		public TypeAwareAttributePropertyBinding(MtXmlSchemaAttribute node,
				Class<? extends MtObject> mtOClass, String...nameParts) throws SecurityException, NoSuchMethodException {
			super(node, ReflectivePropertyAccessor.createInstance(mtOClass, node.getType(), nameParts), mtOClass);
			this.nameParts = nameParts;
		}

		@Override
		public void parseXmlNode(MtXmlParserSession parserSession,
				MtObject parentMtO, Node xmlNode)
		{
			// The node must be an Attr; the type is read from the element that owns it. DOM
			// getAttribute returns an empty string when the attribute is missing, which takes the
			// untyped branch below.
			String type = ((Attr) xmlNode).getOwnerElement().getAttribute("type");

			if(type != null && !type.isEmpty()) {
				MtXmlAttributePropertyBinding myBinding = typedBindings.get(type);
				if(myBinding == null) {
					myBinding = createAndStoreTypedBinding(type);
				}
				myBinding.parseXmlNode(parserSession, parentMtO, xmlNode);
			} else {
				super.parseXmlNode(parserSession, parentMtO, xmlNode);
			}
		}

		private MtXmlAttributePropertyBinding createAndStoreTypedBinding(
				String type) {
			try {
				// Appends the type value as the last path part, e.g. nameParts {"a", "b"} with
				// type "t" gives {"a", "b", "t"} for the new accessor.
				String[] copyOfNameParts = Arrays.copyOf(nameParts, nameParts.length+1);
				copyOfNameParts[nameParts.length] = type;
				typedBindings.put(type, new MtXmlAttributePropertyBinding(this.schemaNode, ReflectivePropertyAccessor.createInstance(mtOClass, schemaNode.getType(), copyOfNameParts), mtOClass));
				return typedBindings.get(type);
			} catch (Exception e) {
				// Reflection failures from creating the typed accessor surface as an unchecked
				// exception in the middle of parsing.
				throw new RuntimeException(e);
			}
		}
	}

	public MtXmlAttributePropertyBindingFactory(
			Class<? extends PropertyAccessor> accessorClass,
			Class<? extends MtObject> mtOClass)
	{
		super(accessorClass, mtOClass);
	}

	public MtXmlAttributePropertyBindingFactory(
			PropertyAccessorFactory accessorFactory,
			Class<? extends MtObject> mtOClass)
	{
		super(accessorFactory, mtOClass);
	}

	@Override
	protected MtXmlAttributePropertyBinding newBindingInternal(
			MtXmlSchemaAttribute node,
			Class<? extends MtObject> mtOClass,
			PropertyAccessor accessor)
	{
		return newBinding(node, accessor, mtOClass);
	}

	public static MtXmlAttributePropertyBinding newBinding(
			MtXmlSchemaAttribute node,
			PropertyAccessor accessor)
	{
		// Creates a binding with no MtObject class, for callers that only have a schema attribute
		// and an accessor.
		return newBinding(node, accessor, null);
	}

	public static MtXmlAttributePropertyBinding newBinding(
			MtXmlSchemaAttribute node,
			PropertyAccessor accessor, Class<? extends MtObject> mtOClass)
	{
		return new MtXmlAttributePropertyBinding(node, accessor, mtOClass);
	}

	public static MtXmlAttributePropertyBinding newTypeAwareBinding(
			MtXmlSchemaAttribute node, Class<? extends MtObject> mtOClass, String...nameParts) throws SecurityException, NoSuchMethodException
	{
		return new TypeAwareAttributePropertyBinding(node, mtOClass, nameParts);
	}
}
