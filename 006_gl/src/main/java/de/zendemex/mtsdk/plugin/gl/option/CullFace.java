/*
 * Overrides face culling between enable and disable: the enabled flag forces culling on or off
 * and, when on, optional mode and front-face values replace the current ones. enable saves the
 * prior switch, cull mode and front face; disable flips the switch back only if enable flipped it,
 * and writes back the saved mode and winding.
 */
package de.zendemex.mtsdk.plugin.gl.option;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2ES1;

/**
 * Switches face culling on or off while drawing, optionally sets cull mode and
 * front face, and restores the previous state afterwards.
 */
public class CullFace extends Option {

	public enum CullFaceMode {
		FRONT { public int get() { return GL.GL_FRONT; }},
		BACK {  public int get() { return GL.GL_BACK; }},
		FRONT_AND_BACK {  public int get() { return GL.GL_FRONT_AND_BACK; }};
		
		public abstract int get();
	}
	
	public enum FrontFace {
		CW { public int get() { return GL2ES1.GL_CW; }},
		CCW {  public int get() { return GL2ES1.GL_CCW; }};
		
		public abstract int get();
	}
	
	private boolean wasEnabled = false;
	/**
	 * Saved cull mode at index 0 and front face at index 1.
	 */
	private final int[] params = new int[2];
	
	private boolean enabled = true;
	private CullFaceMode mode;
	private FrontFace frontFace;

	@Override
	public void enable(GL2 gl) {
		wasEnabled = gl.glIsEnabled(GL.GL_CULL_FACE);
		gl.glGetIntegerv(GL.GL_CULL_FACE_MODE, params, 0);
		gl.glGetIntegerv(GL.GL_FRONT_FACE, params, 1);
		
		// The switch changes only when it differs, e.g. enabled=false with culling on calls
		// glDisable here, and disable later calls glEnable.
		if (wasEnabled != enabled)
			if (enabled)
				gl.glEnable(GL.GL_CULL_FACE);
			else
				gl.glDisable(GL.GL_CULL_FACE);
		
		if (enabled && mode != null && mode.get() != params[0])
			gl.glCullFace(mode.get());
		
		if (enabled && frontFace != null && frontFace.get() != params[1])
			gl.glFrontFace(frontFace.get());
	}

	@Override
	public void disable(GL2 gl) {
		if (wasEnabled != enabled)
			if (enabled)
				gl.glDisable(GL.GL_CULL_FACE);
			else
				gl.glEnable(GL.GL_CULL_FACE);
		
		// When enabled is false, mode and front face were never touched, so only the switch is
		// restored.
		if (enabled) {
			gl.glCullFace(params[0]);
			gl.glFrontFace(params[1]);
		}
	}
	
	public CullFaceMode getMode() {
		return mode;
	}
	
	public void setMode(CullFaceMode mode) {
		this.mode = mode;
	}
	
	public FrontFace getFrontFace() {
		return frontFace;
	}
	
	public void setFrontFace(FrontFace frontFace) {
		this.frontFace = frontFace;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
}
