/*
 * Records the bound GLSL program and switches to program 0; restore rebinds the recorded id, so
 * save must come first.
 */
package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL2;

public class ShaderProgramState
{
	/**
	 * Old program ID
	 */
	private final int[] oldProgramIdArray = new int[1];

	public void save(GL2 gl)
	{
		gl.glGetIntegerv(GL2.GL_CURRENT_PROGRAM, oldProgramIdArray, 0);
		gl.glUseProgram(0);
	}

	public void restore(GL2 gl)
	{
		// Before any save the array holds 0, so restore then leaves no program bound.
		gl.glUseProgram(oldProgramIdArray[0]);
	}
}
