/*
 * An attribute object that also reports a scope name as a string.
 */
package de.zendemex.mtsdk.core.scenegraph.extensions;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;

public interface MtScriptable extends MtAttributeObject {

    String getScopeName();

}
