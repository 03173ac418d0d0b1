/*
 * Overrides the stencil test between enable and disable: enabled forces the test on or off and,
 * when on, the configured function, reference, mask and three stencil operations are always
 * applied, with an optional stencil-buffer clear first. Unlike the optional fields in the depth
 * and cull options, these have defaults, so an untouched instance sets ALWAYS with reference 0,
 * mask 0xFF and KEEP for all three cases. enable saves the prior switch, operations and function
 * triple; disable restores them and then the switch.
 */
package de.zendemex.mtsdk.plugin.gl.option;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2ES1;

/**
 * Switches the stencil test on or off while drawing, sets stencil function and
 * operations, optionally clears the stencil buffer, and restores the previous state afterwards.
 */
public class StencilTest extends Option {

	public enum StencilFunc {
		ALWAYS { public int get() { return GL.GL_ALWAYS; }},
		NEVER {  public int get() { return GL.GL_NEVER; }},
		LESS { public int get() { return GL.GL_LESS; }},
		LEQUAL { public int get() { return GL.GL_LEQUAL; }},
		GREATER { public int get() { return GL.GL_GREATER; }},
		GEQUAL { public int get() { return GL.GL_GEQUAL; }},
		EQUAL { public int get() { return GL.GL_EQUAL; }},
		NOTEQUAL { public int get() { return GL.GL_NOTEQUAL; }};
		
		public abstract int get();
	}

	public enum StencilOp {
		KEEP { public int get() { return GL2ES1.GL_KEEP; }},
		REPLACE {  public int get() { return GL2ES1.GL_REPLACE; }},
		ZERO { public int get() { return GL.GL_ZERO; }},
		INCR { public int get() { return GL2ES1.GL_INCR; }},
		INCR_WRAP { public int get() { return GL.GL_INCR_WRAP; }},
		DECR { public int get() { return GL2ES1.GL_DECR; }},
		DECR_WRAP { public int get() { return GL.GL_DECR_WRAP; }},
		INVERT { public int get() { return GL.GL_INVERT; }};
		
		public abstract int get();
	}
	
	private boolean wasEnabled;
	/**
	 * Saved fail, depth-fail and depth-pass operations, in glStencilOp argument order.
	 */
	private final int[] oldStencilOp = new int[3];
	/**
	 * Saved function, reference and value mask, in glStencilFunc argument order.
	 */
	private final int[] oldStencilFunc = new int[3];
	
	private boolean enabled = true;
	/**
	 * When null, the stencil buffer is not cleared.
	 */
	private Integer clearStencil = null;
	private StencilFunc stencilFunc = StencilFunc.ALWAYS;
	private int stencilRef = 0;
	/**
	 * GL ANDs this mask with both the reference and the stored stencil value before comparing
	 * them.
	 */
	private int stencilMask = 0xFF;
	private StencilOp opStencilFail = StencilOp.KEEP;
	private StencilOp opDepthFail = StencilOp.KEEP;
	private StencilOp opDepthPass = StencilOp.KEEP;
	
	@Override
	public void enable(GL2 gl) {
		wasEnabled = gl.glIsEnabled(GL.GL_STENCIL_TEST);
		gl.glGetIntegerv(GL.GL_STENCIL_FAIL, oldStencilOp, 0);
		gl.glGetIntegerv(GL.GL_STENCIL_PASS_DEPTH_FAIL, oldStencilOp, 1);
		gl.glGetIntegerv(GL.GL_STENCIL_PASS_DEPTH_PASS, oldStencilOp, 2);
		gl.glGetIntegerv(GL.GL_STENCIL_FUNC, oldStencilFunc, 0);
		gl.glGetIntegerv(GL.GL_STENCIL_REF, oldStencilFunc, 1);
		gl.glGetIntegerv(GL.GL_STENCIL_VALUE_MASK, oldStencilFunc, 2);
		
		if (wasEnabled != enabled)
			if (enabled)
				gl.glEnable(GL.GL_STENCIL_TEST);
			else
				gl.glDisable(GL.GL_STENCIL_TEST);
		
		// Clears the whole stencil buffer to clearStencil, e.g. 0, so each enable starts drawing
		// from a uniform buffer.
		if (enabled && clearStencil != null) {
			gl.glClearStencil(clearStencil);
			gl.glClear(GL.GL_STENCIL_BUFFER_BIT);
		}
		
		if (enabled) {
			gl.glStencilFunc(stencilFunc.get(), stencilRef, stencilMask);
			gl.glStencilOp(opStencilFail.get(), opDepthFail.get(), opDepthPass.get());
		}
	}

	@Override
	public void disable(GL2 gl) {
		// Operations and function are restored before the switch, the reverse of enable; when
		// enabled is false only the switch was changed.
		if (enabled) {
			gl.glStencilOp(oldStencilOp[0], oldStencilOp[1], oldStencilOp[2]);
			gl.glStencilFunc(oldStencilFunc[0], oldStencilFunc[1], oldStencilFunc[2]);
		}
		
		// E.g. enabled=true with the test previously off: enable turned it on, so this turns it
		// off again; if both already matched, nothing is called.
		if (wasEnabled != enabled)
			if (enabled)
				gl.glDisable(GL.GL_STENCIL_TEST);
			else
				gl.glEnable(GL.GL_STENCIL_TEST);
		
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public Integer getClearStencil() {
		return clearStencil;
	}
	
	public void setClearStencil(Integer clearStencil) {
		this.clearStencil = clearStencil;
	}
	
	public StencilFunc getStencilFunc() {
		return stencilFunc;
	}
	
	public void setStencilFunc(StencilFunc stencilFunc) {
		this.stencilFunc = stencilFunc;
	}
	
	public int getStencilRef() {
		return stencilRef;
	}
	
	public void setStencilRef(int stencilRef) {
		this.stencilRef = stencilRef;
	}
	
	public int getStencilMask() {
		return stencilMask;
	}
	
	public void setStencilMask(int stencilMask) {
		this.stencilMask = stencilMask;
	}
	
	public StencilOp getOpStencilFail() {
		return opStencilFail;
	}
	
	public void setOpStencilFail(StencilOp opStencilFail) {
		this.opStencilFail = opStencilFail;
	}
	
	public StencilOp getOpDepthFail() {
		return opDepthFail;
	}
	
	public void setOpDepthFail(StencilOp opDepthFail) {
		this.opDepthFail = opDepthFail;
	}
	
	public StencilOp getOpDepthPass() {
		return opDepthPass;
	}
	
	public void setOpDepthPass(StencilOp opDepthPass) {
		this.opDepthPass = opDepthPass;
	}
	
}
