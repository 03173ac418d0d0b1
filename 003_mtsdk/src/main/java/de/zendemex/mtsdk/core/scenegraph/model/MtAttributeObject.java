package de.zendemex.mtsdk.core.scenegraph.model;

/**
 * An attribute object is an object that is an (optional) attribute of a {@link MtContainer}. An
 * attribute object might receive callbacks of defined callback types. An attribute object is
 * associated to precisely one {@link MtContainer} and will derive attachment status and initialization
 * status from it on.
 */
public interface MtAttributeObject extends MtAttributeObjectCarrier {
}
