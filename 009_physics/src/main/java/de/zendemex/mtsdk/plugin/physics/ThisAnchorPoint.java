package de.zendemex.mtsdk.plugin.physics;

/**
 * Marker interface that defines an AnchorPoint to be used for the "this" side of the joint.
 *
 */
public interface ThisAnchorPoint extends BodyAnchorPoint {
	
	
}
