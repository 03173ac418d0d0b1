/*
 * Writes the target container's scale, cast to float, into a one-float uniform before each draw of
 * that container.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

public class ScaleUniform extends MtContainerUniform<UniformData1f> {

    public ScaleUniform() {
        super(new UniformData1f());
    }

    @Override
    protected void apply(MtContainer target, UniformData1f uniformData) {
        uniformData.setValue((float) target.getScale());
    }


}
