/*
 * A 2D drawable whose output can be passed through a chain of attached operations: once the last
 * operation has combined something, its combined renderer is drawn in place of the drawable's own.
 * The renderer actually drawn is cached in mActualRenderer and cleared whenever a renderer is set
 * or disposed, so the next draw looks it up again.
 */
package de.zendemex.mtsdk.plugin.drawable;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.drawable.pipeline.data.RendererData;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;

public abstract class AbstractDrawable2D extends AbstractDrawable<Renderer2D, RendererData<Renderer2D>> implements Drawable2D, MtAttributeObjectCarrier {

	/**
	 * Cached renderer to draw; null means the next draw looks it up again.
	 */
	private Renderer2D mActualRenderer;
	private boolean skipRendering = false;

	@Override
	protected final void drawRenderer(Renderer2D mRenderer, MtContainer containingContainer, MtCanvas mtCanvas, GL2 gl2, int width, int height, float alpha) {
		// Operations set this on their child drawables so these appear only as inputs to the
		// combination.
		if(skipRendering)
			return;
		if(mActualRenderer == null)
			mActualRenderer = getCombinedRenderer2D();
		// While the last operation has not combined yet the lookup gives null, nothing is drawn
		// and the lookup is repeated on the next frame.
		if(mActualRenderer != null)
			mActualRenderer.draw(mtCanvas, gl2, width, height, alpha);
	}

	@Override
	protected void onDisposeRenderer() {
		mActualRenderer = null;
		// Each operation's combined result includes this renderer, so all of them are cleared with
		// it.
		for(AbstractDrawable2DOperation o : getAbstractDrawable2DOperations())
			o.disposeRenderer();

		// Walks the carriers upward and clears any enclosing 2D drawable's cache too, stopping at
		// the first carrier that is not an MtAttributeObjectBase.
		MtAttributeObjectCarrier c = getCarrier();
		while(c != null) {
			if(c instanceof AbstractDrawable2D) {
				((AbstractDrawable2D)c).onDisposeRenderer();
			}
			c = (c instanceof MtAttributeObjectBase) ? ((MtAttributeObjectBase) c).getCarrier() : null;
		}
	}

	public Renderer2D getCombinedRenderer2D() {
		AbstractDrawable2DOperation[] ops = getAbstractDrawable2DOperations();
		// No operations means the drawable's own renderer is drawn.
		if(ops.length == 0)
			return getRenderer();
		return ops[ops.length -1].getCombinedRenderer();
	}

	@Override
	protected void setRenderer(Renderer2D mRenderer) {
		super.setRenderer(mRenderer);
		mActualRenderer = null;
	}

	public int getWidth() {
		// Sizes come from the cached renderer, else the own renderer, else 0.
		if(mActualRenderer != null)
			return mActualRenderer.getWidth();
		else
			return getRenderer() != null ? getRenderer().getWidth() : 0;
	}

	public int getHeight() {
		if(mActualRenderer != null)
			return mActualRenderer.getHeight();
		else
			return getRenderer() != null ? getRenderer().getHeight() : 0;
	}

	public boolean isSkipRendering() {
		return skipRendering;
	}

	public void setSkipRendering(boolean skipRendering) {
		this.skipRendering = skipRendering;
	}

	public void addAbstractDrawable2DOperation(AbstractDrawable2DOperation o) {
		addAttributeObject(o);
	}

	public void removeAbstractDrawable2DOperation(AbstractDrawable2DOperation o) {
		removeAttributeObject(o);
	}

	public AbstractDrawable2DOperation[] getAbstractDrawable2DOperations() {
		return getAttributeObjects(AbstractDrawable2DOperation.class);
	}
}
