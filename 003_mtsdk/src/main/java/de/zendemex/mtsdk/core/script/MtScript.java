/*
 * Script that is editable, compilable and runnable on containers, and that carries attributes.
 */
package de.zendemex.mtsdk.core.script;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;

public interface MtScript extends MtContainerScript, MtCompileableScript, MtAttributeObject {
    public void setScriptText(String content);
}
