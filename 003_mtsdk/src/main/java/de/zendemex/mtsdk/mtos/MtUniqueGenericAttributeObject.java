package de.zendemex.mtsdk.mtos;

/**
 * Just the unique generic base interface for attribute objects.
 */
public interface MtUniqueGenericAttributeObject extends MtGenericAttributeObject {

}
