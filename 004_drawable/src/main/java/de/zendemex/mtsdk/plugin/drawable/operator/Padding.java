/*
 * Keeps four padding values and forwards them to a PaddingRenderer wrapped around the source.
 * Every setter marks the values dirty and calls updatePadding, which sends all four at once only
 * when a renderer exists. Values set before the renderer is created are therefore delivered by
 * createCombinedRenderer.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.PaddingRenderer;

public class Padding extends AbstractDrawable2DOperation {

	private PaddingRenderer mRenderer;

	private float left;
	private float right;
	private float top;
	private float bottom;

	/**
	 * True while the renderer may hold values different from these fields.
	 */
	private boolean dirty = false;


	/**
	 * Creates combined renderer.
	 * 
	 * @param source
	 *            The source of the combination operation.
	 * @param children
	 *            The other sources of the combination operation.
	 */
	@Override
	protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {

		assert (children.length == 0);

		mRenderer = new PaddingRenderer(source);

		// A new renderer has none of the values yet, so the flag is forced before updating.
		dirty = true;
		updatePadding();

		return mRenderer;
	}

	/**
	 * Passes changed padding values to the renderer, if one exists.
	 */
	public void updatePadding() {
		// Without a renderer the flag stays set, so earlier changes are not lost.
		if (dirty && mRenderer != null) {
			mRenderer.setPaddingLeft(left);
			mRenderer.setPaddingRight(right);
			mRenderer.setPaddingTop(top);
			mRenderer.setPaddingBottom(bottom);
			dirty = false;
		}
	}

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
		dirty = true;
		updatePadding();
	}

	public float getRight() {
		return right;
	}

	public void setRight(float right) {
		this.right = right;
		dirty = true;
		updatePadding();
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
		dirty = true;
		updatePadding();
	}

	public float getBottom() {
		return bottom;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
		dirty = true;
		updatePadding();
	}

	public String getXsdFileName() {
		return "operator";
	}


}
