/*
 * Holds a three-float shader uniform whose setters call dirty() only when a component changes;
 * applyUniform sends all three with glUniform3f.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL2;

public class UniformData3f extends UniformData {
	private float value1, value2, value3;
	
	/**
	 * Reads only the first three elements, so the array needs length at least 3; each component is
	 * compared separately, so dirty() may run up to three times.
	 */
	public void setValues(float[] v) {
		setValue1(v[0]);
		setValue2(v[1]);
		setValue3(v[2]);
	}
	
	public void setValue1(float value) {
		// The != test treats 0.0f and -0.0f as equal, so switching sign does not call dirty(),
		// while NaN always compares unequal and calls it each time.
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
	
	@Override
	protected void applyUniform(GL2 gl, int locationId) {
		gl.glUniform3f(locationId, value1, value2, value3);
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
}
