/*
 * QName-keyed attribute map whose keys use MtXml's attribute QName manager and which can be read
 * by passing the attribute itself.
 */
package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.util.QName;
import de.zendemex.mtsdk.util.QNameMap;

/** map for attributes, using the attribute QName manager */
class MTAttributeQNameMap<VAL> extends QNameMap<VAL> {
	private static final long serialVersionUID = 1L;

	public VAL get(MtXmlSchemaAttribute attr) {
		return get(attr.getQName());
	}

	@Override
	protected QName.QNameManager getQNameManager() {
		return MtXml.ATTRIBUTE_QNAME_MANAGER;
	}
}
