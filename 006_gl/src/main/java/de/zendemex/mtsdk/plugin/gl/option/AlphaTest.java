package de.zendemex.mtsdk.plugin.gl.option;

import com.jogamp.opengl.GL2;

/**
 * Enables the alpha test while drawing and disables it again afterwards if it was off before.
 */
public class AlphaTest extends Option {

	/**
	 * Tracks whether the alpha test was already on, so disable leaves it on in that case.
	 */
	private boolean wasEnabled = false;
	
	@Override
	public void enable(GL2 gl) {
		wasEnabled = gl.glIsEnabled(GL2.GL_ALPHA_TEST);
		if (!wasEnabled)
			gl.glEnable(GL2.GL_ALPHA_TEST);
	}

	@Override
	public void disable(GL2 gl) {
		if (!wasEnabled)
			gl.glDisable(GL2.GL_ALPHA_TEST);
	}
	
}
