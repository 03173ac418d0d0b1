/*
 * Identified script for containers. exec mirrors the two call forms without a return value, and
 * getCompiledContainerScript exposes the compiled form.
 */
package de.zendemex.mtsdk.core.script;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.IdItem;

public interface MtContainerScript extends IdItem, MtCompiledScript<MtContainer> {

    void exec(MtContainer target, String[] argNames, Object... values);
    void exec(MtContainer target, MtScope scope);
    
    MtCompiledScript<MtContainer> getCompiledContainerScript();
}
