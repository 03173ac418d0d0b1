/*
 * Overrides the depth test between enable and disable: enabled forces the test on or off and, when
 * on, an optional depth function, depth range and depth-buffer clear are applied. enable first
 * saves the prior switch, clear depth, depth function and range; disable flips the switch back
 * only if enable changed it and, when enabled, writes back the saved function, clear value and
 * range.
 */
package de.zendemex.mtsdk.plugin.gl.option;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

/**
 * Switches the depth test on or off while drawing, optionally sets depth function,
 * depth range and clears the depth buffer, and restores the previous state afterwards.
 */
public class DepthTest extends Option {

	public enum DepthFunc {
		LESS { public int get() { return GL.GL_LESS; }},
		GREATER {  public int get() { return GL.GL_GREATER; }},
		LEQUAL { public int get() { return GL.GL_LEQUAL; }},
		GEQUAL { public int get() { return GL.GL_GEQUAL; }},
		ALWAYS { public int get() { return GL.GL_ALWAYS; }},
		NEVER { public int get() { return GL.GL_NEVER; }},
		EQUAL { public int get() { return GL.GL_EQUAL; }},
		NOTEQUAL { public int get() { return GL.GL_NOTEQUAL; }};
		
		public abstract int get();
	}
	
	private boolean wasEnabled = false;
	/**
	 * Saved near and far bounds of the depth range.
	 */
	private final float[] range = new float[2];
	/**
	 * Saved clear depth.
	 */
	private final float[] clearValue = new float[1];
	/**
	 * Saved depth function, indexed by PARAM_DEPTH_FUNC.
	 */
	private final int[] params = new int[2];
	private static int PARAM_CLEAR_DEPTH = 0;
	private static int PARAM_DEPTH_FUNC = 1;
	
	private boolean enabled = true;
	private Double clearDepth;
	private DepthFunc depthFunc;
	private Double rangeNear;
	private Double rangeFar;

	@Override
	public void enable(GL2 gl) {
		wasEnabled = gl.glIsEnabled(GL.GL_DEPTH_TEST);
		gl.glGetFloatv(GL.GL_DEPTH_CLEAR_VALUE, clearValue, 0);
		gl.glGetIntegerv(GL.GL_DEPTH_FUNC, params, PARAM_DEPTH_FUNC);
		gl.glGetFloatv(GL.GL_DEPTH_RANGE, range, 0);
		
		if (wasEnabled != enabled)
			if (enabled)
				gl.glEnable(GL.GL_DEPTH_TEST);
			else
				gl.glDisable(GL.GL_DEPTH_TEST);
		
		// Compares against the saved function so glDepthFunc is called only on a real change, e.g.
		// LEQUAL requested while LESS is current.
		if (enabled && depthFunc != null && depthFunc.get() != params[PARAM_DEPTH_FUNC])
			gl.glDepthFunc(depthFunc.get());
		
		// Both bounds must be set; with only one of them the range is left as it is.
		if (enabled && rangeNear != null && rangeFar != null)
			gl.glDepthRange(rangeNear, rangeFar);
		
		// Clears the whole depth buffer to clearDepth on every enable, before anything under this
		// option is drawn; the clear value itself is put back in disable.
		if (enabled && clearDepth != null) {
			gl.glClearDepth(clearDepth);
			gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
		}
	}

	@Override
	public void disable(GL2 gl) {
		if (wasEnabled != enabled)
			if (enabled)
				gl.glDisable(GL.GL_DEPTH_TEST);
			else
				gl.glEnable(GL.GL_DEPTH_TEST);
		
		// When enabled is false, enable changed only the switch, so only the switch is restored.
		if (enabled) {
			gl.glDepthFunc(params[PARAM_DEPTH_FUNC]);
			gl.glClearDepth(clearValue[0]);
			gl.glDepthRange(range[0], range[1]);
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public Double getClearDepth() {
		return clearDepth;
	}
	
	public void setClearDepth(Double clearDepth) {
		this.clearDepth = clearDepth;
	}
	
	public Double getRangeNear() {
		return rangeNear;
	}
	
	public void setRangeNear(Double rangeNear) {
		this.rangeNear = rangeNear;
	}
	
	public Double getRangeFar() {
		return rangeFar;
	}
	
	public void setRangeFar(Double rangeFar) {
		this.rangeFar = rangeFar;
	}
	
	public DepthFunc getDepthFunc() {
		return depthFunc;
	}
	
	public void setDepthFunc(DepthFunc depthFunc) {
		this.depthFunc = depthFunc;
	}
	
}
