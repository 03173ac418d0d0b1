package de.zendemex.mtsdk.drawable.pipeline.data;

import com.jogamp.opengl.GLContext;

import de.zendemex.mtsdk.core.pipeline.GLData;
import de.zendemex.mtsdk.drawable.renderer.Renderer;

/**
 * Data object that holds a renderer bound to an OpenGL context.
 * 
 * @param <R> Type of renderer to hold
 */
public class RendererData<R extends Renderer> extends GLData {

	/**
	 * The renderer data object.
	 */
	private R mRenderer;

	/**
	 * Creates a new renderer data container.
	 * 
	 * @param debugName A name that identifies this data object
	 * @param renderer The renderer data object
	 * @param glContext The OpenGL context that the renderer data was uploaded to
	 */
	public RendererData(String debugName, R renderer, GLContext glContext) {
		super(debugName, glContext);
		mRenderer = renderer;
	}

	@Override
	protected void onDispose(GLContext glContext) {
		// The context passed in must be current. Afterwards hasData() is false and getRenderer()
		// returns null.
		mRenderer.dispose(glContext.getGL().getGL2());
		mRenderer = null;
	}

	/**
	 * Returns the renderer data object.
	 * 
	 * @return The renderer data object.
	 */
	public R getRenderer() {
		return mRenderer;
	}

	@Override
	public boolean hasData() {
		return mRenderer != null;
	}

	@Override
	public String toString() {
		return "RendererData [debugName=" + getDebugName() + ", mRenderer=" + mRenderer + "]";
	}

}
