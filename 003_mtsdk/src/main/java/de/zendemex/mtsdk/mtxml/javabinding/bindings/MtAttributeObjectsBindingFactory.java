/*
 * Creates an MtAttributeObjectBinding for a schema element, pairing it with a reflective accessor
 * built from that same element, so each new binding serves one schema element.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBindingFactory;
import de.zendemex.mtsdk.mtxml.javabinding.accessors.ReflectiveMtAttributeObjectAccessor;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;

public class MtAttributeObjectsBindingFactory implements
		MtXmlJavaBindingFactory<MtXmlSchemaElement> {
	public MtXmlJavaBinding newBinding(MtXmlSchemaElement node) {
		return new MtAttributeObjectBinding(node,
			ReflectiveMtAttributeObjectAccessor.createFromElement(node));
	}

}
