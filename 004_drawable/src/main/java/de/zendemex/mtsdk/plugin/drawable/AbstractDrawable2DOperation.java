/*
 * An operation attached to an AbstractDrawable2D that merges an input renderer with the renderers
 * of the child 2D drawables attached to it, through createCombinedRenderer. Operations form a
 * chain in the parent's attached order: each takes the combined result of the operation before it,
 * the first takes the parent's own renderer. drawBeforeContainer tries combining every frame until
 * it succeeds, and the result is kept until disposeRenderer clears it, which the parent's
 * onDisposeRenderer does for each operation. onInit finds the preceding operation, so operations
 * must be attached to the parent by then.
 */
package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;

public abstract class AbstractDrawable2DOperation extends MtAttributeObjectBase implements MtToBeDrawnBeforeContainer, MtExtension, MtScriptable {
	private String name;
	/**
	 * Carrying 2D drawable, taken in onAttach.
	 */
	private AbstractDrawable2D parent;
	/**
	 * Operation just before this one in the parent; null for the first.
	 */
	private AbstractDrawable2DOperation slave;
	private Renderer2D combinedRenderer;

	@Override
	public void onAttach(MtProject project) {
		super.onAttach(project);
		assert(carrier instanceof AbstractDrawable2D);
		parent = (AbstractDrawable2D)carrier;
	}

	@Override
	public void onInit(MtCanvas canvas) {
		super.onInit(canvas);

		// Child drawables are only inputs for the combination and are not drawn on their own.
		for(AbstractDrawable2D d : getAttributeObjects(AbstractDrawable2D.class))
			d.setSkipRendering(true);
		// the operation preceding this one in the parent delivers the input
		for(AbstractDrawable2DOperation o : parent.getAbstractDrawable2DOperations()) {
			if(o == this)
				break;
			// Example: with operations A, B, C the loop leaves B for C and null for A.
			slave = o;
		}
	}

	@Override
	public void onDestroy(GLPriorityExecutionService glPriorityExecutionService) {
		super.onDestroy(glPriorityExecutionService);
	}

	@Override
	public void drawBeforeContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
		// Once combined, nothing runs again until disposeRenderer clears the result.
		if(combinedRenderer != null)
			return;

		Renderer2D rendererToCombine = null;
		if(slave != null)
			rendererToCombine = slave.getCombinedRenderer();
		else if(parent != null)
			rendererToCombine = parent.getRenderer();
		// Input not ready yet; the attempt repeats on the next frame.
		if(rendererToCombine == null)
			return;

		AbstractDrawable2D[] d = getAbstractDrawable2Ds();
		boolean ready = true;
		// collect children delivering content and check if they are ready
		for(AbstractDrawable2D child : d) {
			// One child still lacking its renderer postpones the whole combination.
			if(child.getCombinedRenderer2D() == null) {
				ready = false;
				break;
			}
		}
		if(!ready)
			return;
		// all children are ready. start combining
		Renderer2D[] childrenRenderer = new Renderer2D[d.length];
		for(int i = 0; i < d.length; ++i) {
			childrenRenderer[i] = d[i].getCombinedRenderer2D();
		}

		// A null result is retried on the next frame.
		combinedRenderer = createCombinedRenderer(rendererToCombine, childrenRenderer);
	}

	public void addAbstractDrawable2D(AbstractDrawable2D d) {
		addAttributeObject(d);
	}

	public void removeAbstractDrawable2D(AbstractDrawable2D d) {
		removeAttributeObject(d);
	}

	public AbstractDrawable2D[] getAbstractDrawable2Ds() {
		return getAttributeObjects(AbstractDrawable2D.class);
	}

	protected abstract Renderer2D createCombinedRenderer(Renderer2D rendererToCombine, Renderer2D ... otherRenderer);

	protected void disposeRenderer() {
		combinedRenderer = null;
	}

	public Renderer2D getCombinedRenderer() {
		return combinedRenderer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getScopeName() {
		return name;
	}
}
