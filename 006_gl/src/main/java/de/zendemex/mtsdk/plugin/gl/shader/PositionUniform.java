/*
 * Writes the target container's X and Y position, cast to float, into a two-float uniform before
 * each draw of that container.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

public class PositionUniform extends MtContainerUniform<UniformData2f> {

    public PositionUniform() {
        super(new UniformData2f());
    }

    @Override
    protected void apply(MtContainer target, UniformData2f uniformData) {
        uniformData.setValue1((float) target.getPosX());
        uniformData.setValue2((float) target.getPosY());
    }
}
