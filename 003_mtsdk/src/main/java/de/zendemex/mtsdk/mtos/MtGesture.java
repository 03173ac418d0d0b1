package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.events.touch.TouchEventListener;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;

/**
 * Extension of {@code TouchEventListener} to merge behavior of any implementations.
 */
public interface MtGesture extends TouchEventListener, MtAttributeObject {

}
