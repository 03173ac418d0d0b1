/*
 * Holds one int shader uniform; setValue calls dirty() only on a change, and applyUniform uploads
 * it with glUniform1i.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL2;

public class UniformData1i extends UniformData {
	private int value;
	
	public void setValue(int value) {
		if (this.value != value) {
			this.value = value;
			dirty();
		}
	}

	@Override
	protected void applyUniform(GL2 gl, int locationId) {
		gl.glUniform1i(locationId, value);
	}
	
	public int getValue() {
		return value;
	}
}
