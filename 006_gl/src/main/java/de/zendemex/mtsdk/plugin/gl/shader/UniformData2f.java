/*
 * Holds a two-float shader uniform; each component setter calls dirty() only when its own
 * component changes, and applyUniform uploads both with glUniform2f.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL2;

public class UniformData2f extends UniformData {
	private float value1, value2;
	
	/**
	 * Reads only v[0] and v[1]; a shorter array throws ArrayIndexOutOfBoundsException and extra
	 * elements are ignored.
	 */
	public void setValues(float[] v) {
		setValue1(v[0]);
		setValue2(v[1]);
	}
	public void setValue1(float value) {
		if (this.value1 != value) {
			this.value1 = value;
			dirty();
		}
	}
	
	public void setValue2(float value) {
		if (this.value2 != value) {
			this.value2 = value;
			dirty();
		}
	}
	
	@Override
	protected void applyUniform(GL2 gl, int locationId) {
		gl.glUniform2f(locationId, value1, value2);
	}
	public float getValue1() {
		return value1;
	}
	
	public float getValue2() {
		return value2;
	}
}
