/*
 * Holds one float shader uniform; setValue calls dirty() only when the value changes, and
 * applyUniform uploads it with glUniform1f.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL2;

public class UniformData1f extends UniformData {
	private float value;
	
	public void setValue(float value) {
		if (this.value != value) {
			this.value = value;
			dirty();
		}
	}

	@Override
	protected void applyUniform(GL2 gl, int locationId) {
		gl.glUniform1f(locationId, value);
	}
	
	public float getValue() {
		return value;
	}
}
