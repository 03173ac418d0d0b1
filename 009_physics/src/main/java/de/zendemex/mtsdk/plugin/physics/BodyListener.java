package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;

/**
 * An mtos that listens to Body events. Event handling is implementation specific.
 */
public interface BodyListener extends MtAttributeObject {

}
