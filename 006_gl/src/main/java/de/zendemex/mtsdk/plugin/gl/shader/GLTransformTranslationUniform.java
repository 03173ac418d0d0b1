/*
 * Feeds a three-float uniform with the x, y and z components of a Translation transform on the
 * target container, each cast to float.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.plugin.gl.transform.Translation;

public class GLTransformTranslationUniform extends GLTransformUniform<Translation, UniformData3f> {

	public GLTransformTranslationUniform() {
		super(Translation.class, new UniformData3f());
	}

	@Override
	protected void apply(Translation transform, UniformData3f uniformData) {
		uniformData.setValue1((float)transform.getX());
		uniformData.setValue2((float)transform.getY());
		uniformData.setValue3((float)transform.getZ());
	}

}
