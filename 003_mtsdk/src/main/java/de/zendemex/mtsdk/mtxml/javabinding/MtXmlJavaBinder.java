/*
 * Wires Java parsing and generation bindings into an MtXmlSchema as soon as the binder is
 * constructed. bindSchemaToJava attaches fixed bindings or binding factories to the project root,
 * to selected global elements and types, to the container element's class attribute, to the action
 * children, and to animations and scripts. bindContainer gives each root child whose type derives
 * from Container a reflective binding over the Java class looked up for it. Each name looked up
 * here is dereferenced directly, so the schema is expected to declare all of them.
 */
package de.zendemex.mtsdk.mtxml.javabinding;

import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlSchema;
import de.zendemex.mtsdk.mtxml.javabinding.accessors.ContainerClassPropertyAccessor;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.AnimationBinding;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.ContainerActionAnimationBinding;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.ContainerActionScriptBinding;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.ContainerBinding;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.MTProjectBinding;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.MtAttributeObjectsBindingFactory;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.MtXmlAttributePropertyBindingFactory;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.MtXmlElementPropertyWithAttributesBindingFactory;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.NodeIndependentBindingFactory;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.ReflectiveContainerBinding;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.RotationValueBindingFactory;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.ScriptBinding;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementInstance;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementOccurrence;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementType;

/**
 * Binder that attaches a default Mt binding to a schema
 */
public class MtXmlJavaBinder {

	final MtXmlSchema schema;
	private final MtXmlSchemaElementInstance rootElement;

	public MtXmlJavaBinder(MtXmlSchema schema) {
		this.schema = schema;
		this.rootElement = schema.getRootElement();
		this.bindSchemaToJava();
	}

	/**
	 * Attaches parsing extensions to the MtXmlSchemaElements and
	 * MtXmlSchemaElementTypes of the schema.
	 */
	private void bindSchemaToJava() {
		// The root element gets its project binding directly, not through a factory, unlike the
		// type-level bindings set below.
		this.rootElement.setMtXmlJavaBinding(new MTProjectBinding(this.rootElement));
		this.schema.getGlobalElement("MtGenericAttributeObject").getType()
				.setMtXmlJavaBindingFactory(new MtAttributeObjectsBindingFactory());
		this.schema.getGlobalElement("MtGesture").getType()
				.setMtXmlJavaBindingFactory(new MtAttributeObjectsBindingFactory());
		this.schema.getElementType(MtXml.getQName("rotationType", null))
				.setMtXmlJavaBindingFactory(new RotationValueBindingFactory());
		this.schema.getElementType(MtXml.getQName("doubleMinMaxType", null))
				.setMtXmlJavaBindingFactory(new MtXmlElementPropertyWithAttributesBindingFactory());
		final MtXmlSchemaElement containerElement = this.schema.getContainerElement();
		containerElement.getAttribute("class").getType().setMtXmlJavaBindingFactory(
				new MtXmlAttributePropertyBindingFactory(ContainerClassPropertyAccessor.class, Container.class));
		this.rootElement.getElement("Container")
				.setMtXmlJavaBinding(new ContainerBinding(this.rootElement.getElement("Container")));
		this.bindContainer();
		containerElement.setMtXmlJavaBinding(new ContainerBinding(containerElement));
		final MtXmlSchemaElement actionElement = containerElement.getElement("Action");
		// Each of these two factories wraps a single binding instance created here.
		actionElement.getElement("animation").getType().setMtXmlJavaBindingFactory(
				new NodeIndependentBindingFactory<>(new ContainerActionAnimationBinding()));
		actionElement.getElement("script").getType().setMtXmlJavaBindingFactory(
				new NodeIndependentBindingFactory<>(new ContainerActionScriptBinding()));
		final MtXmlSchemaElement animationElement = this.rootElement.getElement("Animation");
		animationElement.setMtXmlJavaBinding(new AnimationBinding(animationElement));
		final MtXmlSchemaElement scriptElement = this.rootElement.getElement("Script");
		scriptElement.setMtXmlJavaBinding(new ScriptBinding(scriptElement));
	}

	/**
	 * Walks each root element's type ancestry, starting at its base type rather than its own type,
	 * and stops at the first ancestor named Container. At that point it loads the Java class for
	 * the element through the schema's plugin class loader, binds that class, and leaves the loop
	 * with break. A class that cannot be found is printed, and the element is left without this
	 * binding. Example: for an element of type A whose base chain is B and then Container, the
	 * loop checks B, moves on to Container, binds, and breaks.
	 */
	private <TYPE extends Container> void bindContainer() {
		for (MtXmlSchemaElementOccurrence element : this.rootElement.getElements()) {
			MtXmlSchemaElementType baseType = element.getType().getBaseType();
			while (baseType != null) {
				if ("Container".equals(baseType.getName())) {
					try {
						Class<TYPE> projectElementClass = (Class<TYPE>) (Class<?>) MtXml.getMtOClassBySchemaElement(Container.class, element,
								this.schema.getPluginClassLoader());
						/*
						 * The generic type cannot be checked against the class
						 * loaded for the schema element; it is assumed to match.
						 */
						element.getElementInstance()
								.setMtXmlJavaBinding(new ReflectiveContainerBinding<TYPE>(projectElementClass, element));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					break;
				}
				baseType = baseType.getBaseType();
			}
		}
	}
}
