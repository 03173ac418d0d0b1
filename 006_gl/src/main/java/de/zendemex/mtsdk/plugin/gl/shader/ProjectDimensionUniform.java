/*
 * When attached to a project, runs the base attach and then stores the project's width and height,
 * cast to float, in a two-float uniform.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

public class ProjectDimensionUniform extends Uniform<UniformData2f> {

    public ProjectDimensionUniform() {
        super(new UniformData2f());
    }

    @Override
    public void onAttach(MtProject project) {
        super.onAttach(project);

        uniformData.setValue1((float) project.getWidth());
        uniformData.setValue2((float) project.getHeight());
    }
}
