/*
 * Feeds a float uniform with the effective alpha reported by the target container, cast to float
 * on every apply.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

public class EffectiveAlphaUniform extends MtContainerUniform<UniformData1f> {

    public EffectiveAlphaUniform() {
        super(new UniformData1f());
    }

    @Override
    protected void apply(MtContainer target, UniformData1f uniformData) {
        uniformData.setValue((float)target.getEffectiveAlpha());
    }

}
