/*
 * Abstract attribute object that can serve as both the this-side and the connected-side anchor of
 * a joint.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;

public abstract class AbstractBodyAnchor extends MtAttributeObjectBase implements
      ConnectedAnchorPoint, ThisAnchorPoint {
}
