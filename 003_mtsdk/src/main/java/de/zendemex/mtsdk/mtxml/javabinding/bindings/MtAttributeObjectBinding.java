/*
 * Parses and generates attribute objects held by an attribute-object carrier, with creation and
 * storage done by an accessor. Parsing creates a fresh object from the accessor, lets the parser
 * session fill it from the XML node using this schema element, then stores it on the parent.
 * Generation walks the accessor's objects for the parent, finds each one's schema element in the
 * owning type by its element name, renders it reflectively and appends it unless it is optional
 * and empty. Parents that are not carriers are rejected with a RuntimeException in both
 * directions.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.DontGenerateAttributeObject;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.ReflectiveGenerator;
import de.zendemex.mtsdk.mtxml.javabinding.MtObjectFactory;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlMtAttributeObjectAccessor;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementOccurrence;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementType;

import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Standard mechanism for instantiating MtAttributeObjects
 */
final class MtAttributeObjectBinding implements MtXmlJavaBinding {
	private static final Logger log = Logger
		.getLogger(MtAttributeObjectBinding.class.getName());

	private final MtXmlMtAttributeObjectAccessor accessor;
	private final MtXmlSchemaElement schemaElement;
	/**
	 * Owning type of the schema element, captured once at construction; generation looks up the
	 * per-object schema element here rather than using the schemaElement field.
	 */
	private final MtXmlSchemaElementType owningType;

	public MtAttributeObjectBinding(MtXmlSchemaElement schemaElement,
	                                MtXmlMtAttributeObjectAccessor accessor) {
		this.accessor = accessor;
		this.schemaElement = schemaElement;
		this.owningType = schemaElement.getOwningType();
	}

	@Override
	public void parseXmlNode(MtXmlParserSession parserSession,
	                         MtObject parentMtO, Node node) {
		if (parentMtO instanceof MtAttributeObjectCarrier) {
			MtAttributeObject mtAO = this.accessor.createMtObjectInstance();
			// The object is filled before setMtAttributeObject stores it, so the parent receives
			// it already populated.
			parserSession.setupMtObjectFromNode(mtAO, schemaElement, node);
			this.accessor.setMtAttributeObject(((MtAttributeObjectCarrier) parentMtO),
				mtAO);
		} else {
			throw new RuntimeException("Expected an MtObjectCarrier but got an "
				+ parentMtO);
		}
	}

	@Override
	public void generateXml(MtXmlGeneratorSession generatorSession,
	                        MtObject parentMtO, Element parentXmlElement) {
		if (parentMtO instanceof MtAttributeObjectCarrier) {
			Document ownerDocument = parentXmlElement.getOwnerDocument();
			for (MtAttributeObject mtAO : this.accessor
				.getMtAttributeObjects((MtAttributeObjectCarrier) parentMtO)) {
				// HACK: Don't output these fields!
				if (mtAO instanceof DontGenerateAttributeObject) {
					continue;
				}
				// Shadows the schemaElement field; the occurrence is resolved from the object's
				// own element name, so each object can map to a different child element of the
				// owning type.
				MtXmlSchemaElementOccurrence schemaElement = this.owningType
					.getElement(MtXml.getElementQNameByMtObject(mtAO));

				if (schemaElement != null) {
					Element element = ReflectiveGenerator.getInstance().generate(
						generatorSession, mtAO, schemaElement, ownerDocument);
					// Empty optional elements are left out
					if (schemaElement.getElementInstance().hasAffiliateElement()
						|| schemaElement.isRequiredValue() || element.hasAttributes()
						|| element.hasChildNodes()) {
						// For example, an optional element with no affiliate element, no
						// attributes and no child nodes is dropped, while a required one is
						// appended even when empty.
						parentXmlElement.appendChild(element);
					}
				} else {
					log.warning("Could not retrieve schema element for: "
						+ mtAO.getClass());
				}

			}
		} else {
			throw new RuntimeException("Expected an MtObjectCarrier but got an "
				+ parentMtO);
		}
	}

	@Override
	public MtObjectFactory<? extends MtObject> getMtObjectFactory() {
		return this.accessor;
	}

}
