/*
 * Feeds a float uniform with the target container's alpha, cast to float each time the uniform is
 * applied.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

public class AlphaUniform extends MtContainerUniform<UniformData1f> {

	public AlphaUniform() {
		super(new UniformData1f());
	}

	@Override
	protected void apply(MtContainer target, UniformData1f uniformData) {
		uniformData.setValue((float)target.getAlpha());
	}

}
