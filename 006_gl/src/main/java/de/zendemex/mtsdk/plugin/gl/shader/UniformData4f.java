/*
 * Holds a four-float shader uniform, such as a colour or vector, whose setters call dirty() only
 * on a changed component; applyUniform uploads all four with glUniform4f.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL2;

public class UniformData4f extends UniformData {
	private float value1, value2, value3, value4;
	
	/**
	 * Needs an array of length at least 4; only v[0] to v[3] are read, each through its own
	 * change-checking setter.
	 */
	public void setValues(float[] v) {
		setValue1(v[0]);
		setValue2(v[1]);
		setValue3(v[2]);
		setValue4(v[3]);
	}
	
	public void setValue1(float value) {
		// With !=, setting NaN again still calls dirty(), and replacing 0.0f with -0.0f does not.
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
	
	public void setValue3(float value) {
		if (this.value3 != value) {
			this.value3 = value;
			dirty();
		}
	}
	public void setValue4(float value) {
		if (this.value4 != value) {
			this.value4 = value;
			dirty();
		}
	}
	
	@Override
	protected void applyUniform(GL2 gl, int locationId) {
		gl.glUniform4f(locationId, value1, value2, value3, value4);
	}
	
	public float getValue1() {
		return value1;
	}
	
	public float getValue2() {
		return value2;
	}

	public float getValue3() {
		return value3;
	}
	
	public float getValue4() {
		return value4;
	}
}
