package de.zendemex.mtsdk.plugin.physics;

/**
 * <p>
 *  Interface for all joints which have a second object associated.
 * </p>
 *
 */
public interface ConnectedAnchorPoint extends BodyAnchorPoint
{      
}
