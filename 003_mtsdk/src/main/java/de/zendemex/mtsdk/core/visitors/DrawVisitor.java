package de.zendemex.mtsdk.core.visitors;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.canvas.MtObjectFilter;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;

/**
 * Draws a container tree depth first. Each visible container draws inside its own pushed matrix,
 * so transforms build up down the tree and are undone on the way back.
 */
public final class DrawVisitor implements MtContainerVisitor {

	/**
	 * Canvas implementation that the visitor uses to render the containers.
	 */
	private final MtCanvas canvas;
	/**
	 * All containers have to meet this criteria to be drawn.
	 */
	private MtObjectFilter<MtContainer> containerFilter = null;
	
	/**
	 * Creates a new visitor that uses the given canvas object to draw.
	 * 
	 * @param canvas
	 *            the canvas to render to
	 */
	public DrawVisitor(MtCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void visit(MtContainer container) {

		// An invisible container is skipped together with its whole subtree, whatever the filter
		// says.
		if (!container.isVisible())
			return;
		
		//
		// push matrix before transformation
		//
		canvas.pushMatrix();
		// The try/finally keeps pushMatrix and popMatrix balanced even if drawing throws, so
		// siblings never inherit a shifted matrix stack.
		try {
			
			//
			// transform using matrix
			//
			container.transform(canvas);
			
			drawBeforeContainer(canvas, container);
			
			//
			// mask containers and draw to the silhouette to modify the stencil
			// buffer
			//
			if (container.isMasking()) {
				// Even if drawing the children fails, the finally block draws the mask a second
				// time under reverseMaskMode before calling removeMask. Keep these three calls in
				// this order.
				try {
					// initialize masking and draw mask itself
					canvas.initMasking();
					container.drawMask(canvas);

					// use mask and draw children and container itself
					canvas.enableMask();
					drawContainerAndChildren(canvas, container);
				} finally {
					canvas.reverseMaskMode();
					container.drawMask(canvas);
					canvas.removeMask();
				}
			}
			//
			// container does not do masking, so draw container and children as usual
			//
			else {
				drawContainerAndChildren(canvas, container);
			}
			
			drawAfterContainer(canvas, container);
		}
		//
		// pop matrix in finally block
		//
		finally {
			canvas.popMatrix();
		}
	}

	/**
	 * Draws the container only if the filter accepts the container instance.
	 *
	 * @param graphics
	 *            canvas to draw to
	 * @param container
	 *            container instance to draw
	 */
	private void drawBeforeContainer(MtCanvas graphics, MtContainer container) {
		boolean drawContainer = containerFilter == null || containerFilter.accept(container);
		if (drawContainer) {
			container.drawBeforeContainer(graphics);
		}
	}

	/**
	 * Draws the container only if the filter accepts the container instance.
	 *
	 * @param graphics
	 *            canvas to draw to
	 * @param container
	 *            container instance to draw
	 */
	private void drawAfterContainer(MtCanvas graphics, MtContainer container) {
		boolean drawContainer = containerFilter == null || containerFilter.accept(container);
		if (drawContainer) {
			container.drawAfterContainer(graphics);
		}
	}
	
	/**
	 * Draws the container and it's children only if the filter accepts the container instance.
	 *
	 * @param graphics
	 *            canvas to draw to
	 * @param container
	 *            container instance to draw
	 */
	private void drawContainerAndChildren(MtCanvas graphics, MtContainer container) {
		boolean drawContainer = containerFilter == null || containerFilter.accept(container);
		if (drawContainer) {
			container.draw(graphics);
			container.drawBeforeChildren(graphics);
		}
		// Children are always visited; the filter only suppresses this container's own drawing,
		// never its subtree.
		container.acceptForChildrenInAntiFocusOrder(this);
		if (drawContainer) {
			container.drawAfterChildren(graphics);
		}
	}
	
	/**
	 * @return the container filter of this visitor
	 */
	public MtObjectFilter<MtContainer> getFilter() {
		return containerFilter;
	}
	
	/**
	 * @param filter
	 *            set filter to apply to containers
	 * @return the old filter used
	 */
	public MtObjectFilter<MtContainer> setFilter(MtObjectFilter<MtContainer> filter) {
		MtObjectFilter<MtContainer> oldFilter = containerFilter;
		containerFilter = filter;
		return oldFilter;
	}
	
	/**
	 * @return the container filter of this visitor
	 */
	public MtObjectFilter<MtContainer> getContainerFilter() {
		return containerFilter;
	}
	
	/**
	 * @param containerFilter
	 *            set filter to apply to containers
	 * @return the old filter used
	 */
	public MtObjectFilter<MtContainer> setContainerFilter(MtObjectFilter<MtContainer> containerFilter) {
		// This writes the same field as setFilter, so the two setter/getter pairs are
		// interchangeable.
		MtObjectFilter<MtContainer> oldFilter = this.containerFilter;
		this.containerFilter = containerFilter;
		return oldFilter;
	}
}
