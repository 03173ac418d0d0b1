/*
 * On attach, stores the project's width and height multiplied by its scale as floats. For example,
 * width 800 at scale 1.5 gives 1200.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

public class ScreenDimensionUniform extends Uniform<UniformData2f> {

    public ScreenDimensionUniform() {
        super(new UniformData2f());
    }

    @Override
    public void onAttach(MtProject project) {
        super.onAttach(project);

        uniformData.setValue1((float) (project.getWidth() * project.getScale()));
        uniformData.setValue2((float) (project.getHeight() * project.getScale()));
    }
}
