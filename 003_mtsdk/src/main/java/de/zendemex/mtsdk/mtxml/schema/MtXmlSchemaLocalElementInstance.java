/*
 * Marker for locally declared element occurrences; adds no members.
 */
package de.zendemex.mtsdk.mtxml.schema;

public interface MtXmlSchemaLocalElementInstance extends MtXmlSchemaElementOccurrence {

}
