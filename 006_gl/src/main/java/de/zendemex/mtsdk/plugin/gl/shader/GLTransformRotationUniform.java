/*
 * Feeds a float uniform with the angle of a Rotation transform on the target container, cast to
 * float.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.plugin.gl.transform.Rotation;

public class GLTransformRotationUniform extends GLTransformUniform<Rotation, UniformData1f> {

	public GLTransformRotationUniform() {
		super(Rotation.class, new UniformData1f());
	}

	@Override
	protected void apply(Rotation transform, UniformData1f uniformData) {
		uniformData.setValue((float)transform.getAngle());
	}

}
