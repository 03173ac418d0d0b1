/*
 * Package-private hook for creating the MtContainer that draws a simulated object.
 */
package de.zendemex.mtsdk.input.mouse;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

interface ContainerFactory {
    MtContainer createContainer();
}
