/*
 * Lets an object receive an MtURIEditor through one callback.
 */
package de.zendemex.mtsdk.core.scenegraph.extensions;

import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;

public interface MtAcceptsUriEditor {
    void acceptMediaURIEditor(MtURIEditor uriEditor);
}
