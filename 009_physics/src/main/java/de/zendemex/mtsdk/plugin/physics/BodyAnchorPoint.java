/*
 * Fills a caller-supplied Vec2 with an anchor position for a Body, returning a boolean.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;

import org.jbox2d.common.Vec2;

public interface BodyAnchorPoint extends MtAttributeObject {

    public boolean getBodyAnchorPointInto(Body body, Vec2 point);

}
