/*
 * Feeds a three-float uniform with the x, y and z factors of a Scale transform on the target
 * container, each cast to float.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.plugin.gl.transform.Scale;

public class GLTransformScaleUniform extends GLTransformUniform<Scale, UniformData3f> {

	public GLTransformScaleUniform() {
		super(Scale.class, new UniformData3f());
	}

	@Override
	protected void apply(Scale transform, UniformData3f uniformData) {
		uniformData.setValue1((float)transform.getX());
		uniformData.setValue2((float)transform.getY());
		uniformData.setValue3((float)transform.getZ());
	}

}
