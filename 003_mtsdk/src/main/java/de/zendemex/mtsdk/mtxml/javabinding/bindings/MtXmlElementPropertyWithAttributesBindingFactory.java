/*
 * Binds a schema element whose text value and attributes are all properties of the same MtObject
 * class. Construction builds one element-value binding with the accessor path (element name) and
 * one attribute binding per schema attribute with the path (element name, attribute name).
 * Generation writes a single element combining the value and any set attributes; parsing applies
 * the value binding and then each attribute binding for attributes present on the node. The class
 * is resolved from the element's owning type through the schema's plugin class loader.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlGenerator;
import de.zendemex.mtsdk.mtxml.javabinding.MtObjectFactory;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBindingFactory;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;
import de.zendemex.mtsdk.mtxml.javabinding.accessors.ReflectivePropertyAccessor;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaAttribute;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MtXmlElementPropertyWithAttributesBindingFactory
		implements
		MtXmlJavaBindingFactory<MtXmlSchemaElement>
{
	private static class MtXmlElementPropertyWithAttributesBinding
			implements
			MtXmlJavaBinding,
			MtObjectFactory<MtObject>
	{
		private final Class<? extends MtObject> objectClass;
		private final MtXmlSchemaElement node;
		private final MtXmlElementPropertyBindingFactory.MtXmlElementPropertyBinding valueBinding;
		private final ArrayList<MtXmlAttributePropertyBindingFactory.MtXmlAttributePropertyBinding> attributeBindings = new ArrayList<MtXmlAttributePropertyBindingFactory.MtXmlAttributePropertyBinding>();

		public MtXmlElementPropertyWithAttributesBinding(
				MtXmlSchemaElement node,
				Class<? extends MtObject> cls)
				throws ClassNotFoundException,
				SecurityException,
				NoSuchMethodException
		{
			this.objectClass = cls;
			this.node = node;
			valueBinding = MtXmlElementPropertyBindingFactory.newBinding(node, cls, ReflectivePropertyAccessor
					.createInstance(cls, node.getType(),
							node.getName()));

			// Attribute bindings keep schema order, which is also the order in which attributes
			// are set during generation and parsed.
			for (MtXmlSchemaAttribute attr : node
					.getAttributes())
			{
				attributeBindings.add(MtXmlAttributePropertyBindingFactory
						.newBinding(
								attr,
								ReflectivePropertyAccessor
										.createInstance(cls,
												attr.getType(),
												node.getName(),
												attr.getName()),
                                cls));
			}
		}

		public void generateXml(
				MtXmlGeneratorSession generatorSession,
				MtObject parentMtO,
				Element parentXmlElement)
		{
			// The value uses the null-if-default getter, so a default value yields an element with
			// no text, but the element itself is always appended.
			Element element = MtXmlGenerator.createMtXmlElementWithValue(
					parentXmlElement.getOwnerDocument(), node.getName(),
					valueBinding.accessor.getValueStringOrNullIfDefaultOrNotSet(parentMtO));
			for (MtXmlAttributePropertyBindingFactory.MtXmlAttributePropertyBinding binding : attributeBindings)
			{
				String value;
				// Attributes use the null-if-not-set getter instead, so an attribute holding its
				// default value is still written; only unset ones are omitted.
				if ((value = binding.accessor
						.getValueStringOrNullIfNotSet(parentMtO)) != null)
				{
					MtXmlGenerator.setXmlAttribute(element,
							binding.schemaNode.getName(), value);
				}
			}
			MtXmlGenerator.appendXmlElementToNode(
					parentXmlElement, element, true);
		}

		public void parseXmlNode(
				MtXmlParserSession parserSession,
				MtObject parentMtO,
				Node node)
		{
			valueBinding.parseXmlNode(parserSession,
					parentMtO, node, false);
			for (MtXmlAttributePropertyBindingFactory.MtXmlAttributePropertyBinding binding : attributeBindings)
			{
				Node attributeNode = node.getAttributes()
						.getNamedItem(binding.schemaNode.getName());
				// Attributes missing from the node are skipped, leaving those properties as they
				// were on the parent object.
				if (attributeNode != null)
				{
					binding.parseXmlNode(
							parserSession, parentMtO,
							attributeNode);
				}
			}
		}

		public MtObjectFactory<? extends MtObject> getMtObjectFactory()
		{
			return this;
		}

		public Class<? extends MtObject> getMtObjectClass()
		{
			return objectClass;
		}

		public MtObject createMtObjectInstance()
		{
			try
			{
				// Needs an accessible no-argument constructor; any reflective failure is rethrown
				// unchecked.
				return objectClass.newInstance();
			} catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	};

	public MtXmlJavaBinding newBinding(MtXmlSchemaElement node)
	{
		try
		{
			// Any failure, from class lookup or from reflective accessor creation, is wrapped in a
			// RuntimeException, so newBinding declares no checked exceptions.
			return new MtXmlElementPropertyWithAttributesBinding(node,
					MtXml
							.getMtOClassBySchemaElementTypeIgnoringExistingBinding(
									MtObject.class,
									node.getOwningType(),
									node.getSchema()
											.getPluginClassLoader()));
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
