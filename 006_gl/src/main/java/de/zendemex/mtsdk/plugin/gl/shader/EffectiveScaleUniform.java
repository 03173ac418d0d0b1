package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

public class EffectiveScaleUniform extends MtContainerUniform<UniformData1f> {

    public EffectiveScaleUniform() {
        super(new UniformData1f());
    }

    @Override
    protected void apply(MtContainer target, UniformData1f uniformData) {
        // The value written is the target's effective scale, narrowed to float.
        uniformData.setValue((float)target.getEffectiveScale());
    }

}
