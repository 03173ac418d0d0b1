package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.util.QName;
import de.zendemex.mtsdk.util.QNameMap;
import de.zendemex.mtsdk.util.QNamed;

/** map that may also be accessed by the content of the QNamed-elements */
class MTQNameMap<VAL> extends QNameMap<VAL> {
	private static final long serialVersionUID = 1L;

	/**
	 * Allows a lookup by any QNamed object through its QName.
	 */
	@Override
	public VAL get(QNamed elem) {
		return get(elem.getQName());
	}

	/**
	 * Keys go through the element QName manager.
	 */
	@Override
	protected QName.QNameManager getQNameManager() {
		return MtXml.QNAME_MANAGER;
	}
}
