/*
 * Replaces the active stack's current matrix with the identity, discarding the transforms applied
 * before it.
 */
package de.zendemex.mtsdk.plugin.gl.transform;

import com.jogamp.opengl.GL2;

public class LoadIdentity extends Transform {
	@Override
	public void apply(GL2 gl) {
		gl.glLoadIdentity();
	}
}
