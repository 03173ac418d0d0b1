/*
 * QName map of schema nodes, each stored under its own QName.
 */
package de.zendemex.mtsdk.mtxml.schema;

class NodeMap<VAL extends MtXmlSchemaPreNode> extends MTQNameMap<VAL> {
	private static final long serialVersionUID = 1L;

public void put(VAL node) {
	super.put(node.getQName(), node);
}
}
