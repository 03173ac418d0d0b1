/*
 * Feeds a two-float uniform with the target container's width as the first component and its
 * height as the second, each cast to float.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

public class DimensionUniform extends MtContainerUniform<UniformData2f> {

	public DimensionUniform() {
		super(new UniformData2f());
	}

	@Override
	protected void apply(MtContainer target, UniformData2f uniformData) {
		uniformData.setValue1((float)target.getWidth());
		uniformData.setValue2((float)target.getHeight());
	}

}
