/*
 * Base for renderers that upload a Model through init and draw it with GL2; the generic canvas
 * draw call ignores its size and alpha and draws every group without an observer.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.drawable.renderer.Renderer;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Model;

public abstract class Renderer3D implements Renderer {

	public abstract void init(GL2 gl, Model model);
	
	public abstract void draw(GL2 gl, RendererObserver observer);

	@Override
	public void draw(MtCanvas canvas, GL2 gl, int width, int height, float alpha) {
		draw(gl, null);
	}

}
