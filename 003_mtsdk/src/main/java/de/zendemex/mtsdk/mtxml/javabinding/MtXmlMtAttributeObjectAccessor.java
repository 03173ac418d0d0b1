/*
 * Combines creating attribute objects, inherited from MtObjectFactory, with listing a carrier's
 * attribute objects and setting one on it, so a single implementation serves all three.
 */
package de.zendemex.mtsdk.mtxml.javabinding;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;

/**
 * Accessor for reading and setting the MtAttributeObjects of an MtAttributeObjectCarrier.
 *
 * 
 */
public interface MtXmlMtAttributeObjectAccessor extends MtObjectFactory<MtAttributeObject> {

	public abstract Iterable<? extends MtAttributeObject> getMtAttributeObjects(
			MtAttributeObjectCarrier ret);

	public abstract void setMtAttributeObject(MtAttributeObjectCarrier ret,
			MtAttributeObject o);

}
