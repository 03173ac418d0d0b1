package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;

/**
 * Just the generic base interface for attribute objects.
 */
public interface MtGenericAttributeObject extends MtAttributeObject {

}
