package de.zendemex.mtsdk.plugin.gl.option;

import com.jogamp.opengl.GL2;

/**
 * Sets the polygon mode for front and back faces while drawing and restores the
 * previous polygon state afterwards.
 */
public class PolygonMode extends Option {

	private Mode mode;
	
	public enum Mode {
		
		LINE { @Override
				int get() { return GL2.GL_LINE; }},
		FILL {  @Override
				int get() { return GL2.GL_FILL; }},
		POINT { @Override
				int get() { return GL2.GL_POINT; }};
		
		abstract int get();		
	}
	
	@Override
	public void enable(GL2 gl) {
		// Saves the polygon and line attribute groups so disable can restore them with a single pop.
		gl.glPushAttrib(GL2.GL_POLYGON_BIT | GL2.GL_LINE_BIT);
		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, mode.get());
		gl.glLineWidth(3);
	}

	@Override
	public void disable(GL2 gl) {
		// Pairs with the push in enable. One pop per enable keeps the attribute stack balanced.
		gl.glPopAttrib();
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

}
