/*
 * Turns GL blending on for the span between enable and disable and, only when all four factor
 * fields are non-null, sets separate RGB and alpha blend factors. enable records whether blending
 * was already on and, when factors are used, the four current ones; disable undoes what enable
 * changed, in reverse order. One instance holds this saved state, so each enable must be followed
 * by its disable before the next enable.
 */
package de.zendemex.mtsdk.plugin.gl.option;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

/**
 * Enables blending while drawing and, if all four factors are set, applies them
 * and restores the previous blend factors afterwards.
 */
public class Blend extends Option {

	/**
	 * Maps each factor to the GL constant passed to glBlendFuncSeparate.
	 */
	public enum BlendFactor {
		ZERO(GL.GL_ZERO),
		ONE(GL.GL_ONE),
		SRC_COLOR(GL.GL_SRC_COLOR),
		ONE_MINUS_SRC_COLOR(GL.GL_ONE_MINUS_SRC_COLOR),
		DST_COLOR(GL.GL_DST_COLOR),
		ONE_MINUS_DST_COLOR(GL.GL_ONE_MINUS_DST_COLOR),
		SRC_ALPHA(GL.GL_SRC_ALPHA),
		ONE_MINUS_SRC_ALPHA(GL.GL_ONE_MINUS_SRC_ALPHA),
		DST_ALPHA(GL.GL_DST_ALPHA),
		ONE_MINUS_DST_ALPHA(GL.GL_ONE_MINUS_DST_ALPHA);
		
		final int value;
		
		private BlendFactor(int value) {
			this.value = value;
		}
	}
	
	private boolean wasEnabled = false;

	private BlendFactor srcRGB;
	private BlendFactor srcAlpha;
	private BlendFactor dstRGB;
	private BlendFactor dstAlpha;
	
	/**
	 * Saved factors in the order source RGB, destination RGB, source alpha, destination alpha,
	 * which is the argument order of glBlendFuncSeparate.
	 */
	private final int[] oldFactors = new int[4];
	
	@Override
	public void enable(GL2 gl) {
		wasEnabled = gl.glIsEnabled(GL.GL_BLEND);
		if (!wasEnabled)
			gl.glEnable(GL.GL_BLEND);
		
		// With any factor null, the current blend function is left as it is, and disable skips the
		// restore as well.
		if (srcRGB != null && srcAlpha != null && dstRGB != null && dstAlpha != null) {
			gl.glGetIntegerv(GL.GL_BLEND_SRC_RGB, oldFactors, 0);
			gl.glGetIntegerv(GL.GL_BLEND_DST_RGB, oldFactors, 1);
			gl.glGetIntegerv(GL.GL_BLEND_SRC_ALPHA, oldFactors, 2);
			gl.glGetIntegerv(GL.GL_BLEND_DST_ALPHA, oldFactors, 3);
			gl.glBlendFuncSeparate(srcRGB.value, dstRGB.value, srcAlpha.value, dstAlpha.value);
		}
	}

	@Override
	public void disable(GL2 gl) {
		if (srcRGB != null && srcAlpha != null && dstRGB != null && dstAlpha != null)
			gl.glBlendFuncSeparate(oldFactors[0], oldFactors[1], oldFactors[2], oldFactors[3]);
		
		if (!wasEnabled)
			gl.glDisable(GL.GL_BLEND);
	}
	
	public BlendFactor getSrcRGB() {
		return srcRGB;
	}
	
	public void setSrcRGB(BlendFactor srcRGB) {
		this.srcRGB = srcRGB;
	}
	
	public BlendFactor getSrcAlpha() {
		return srcAlpha;
	}
	
	public void setSrcAlpha(BlendFactor srcAlpha) {
		this.srcAlpha = srcAlpha;
	}
	
	public BlendFactor getDstRGB() {
		return dstRGB;
	}
	
	public void setDstRGB(BlendFactor dstRGB) {
		this.dstRGB = dstRGB;
	}
	
	public BlendFactor getDstAlpha() {
		return dstAlpha;
	}
	
	public void setDstAlpha(BlendFactor dstAlpha) {
		this.dstAlpha = dstAlpha;
	}	
	
}
