package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.mtxml.MtXmlSchema;
import de.zendemex.mtsdk.util.QNamed;

/**
 * Common base of schema nodes and node types. It is package-private and carries name, schema and
 * owner.
 */
interface MtXmlSchemaPreNode extends QNamed {

    public String getName();

    /**
     * The schema this node or type belongs to.
     */
    public MtXmlSchema getSchema();

    /**
     * @return the owning pre-node instance of this node or <code>null</code> if this node has no owning node.
     */
    public MtXmlSchemaPreNode getOwningPreNode();
}
