/*
 * Copies a rectangle from one layer of a target container's LayeredFramebuffer to another layer of
 * the same buffer. It runs once per draw, just before this object's own container draws its
 * children. A ContainerReferenceDelegate holds the target and is kept in step with project attach,
 * detach and id translation. The copied area is the whole target or, with containerOnly, the part
 * of the target covered by the owning container, converted to buffer pixels through the target's
 * supersampling.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeChildren;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.core.util.gl.FramebufferObject;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;

import java.awt.geom.Point2D;

/**
 * Performs a framebuffer copy from one layer of the target container's layered framebuffer to another layer of it.
 */
public class LayeredFramebufferBlit extends MtAttributeObjectBase implements MtGenericAttributeObject,
		MtToBeDrawnBeforeChildren, MtIdTranslationAware, MtExtension {

	private ContainerReferenceDelegate containerRef = new ContainerReferenceDelegate();

	private String sourceLayerId;
	private String targetLayerId;
	private boolean containerOnly = false;

	/**
	 * Any missing piece makes this frame skip the blit silently: no target, no LayeredFramebuffer
	 * on it, or a layer id with no match.
	 */
	@Override
	public void drawBeforeChildren(MtContainer container, MtCanvas mtCanvas) {
		MtContainer target = containerRef.getTarget();
		if (target == null)
			return;

		LayeredFramebuffer fbo = target.getMtUniqueGenericAttributeObject(LayeredFramebuffer.class);
		if (fbo == null)
			return;

		FramebufferObject src = null;
		FramebufferObject trg = null;

		// Because of the else, one layer can fill only one side. Equal source and target ids
		// therefore leave trg null and skip the copy. When several layers share an id, the last
		// match wins.
		for (Layer l : fbo.getLayers()) {
			if (sourceLayerId.equals(l.getId())) {
				src = l.getFramebufferObject();
			} else if (targetLayerId.equals(l.getId())) {
				trg = l.getFramebufferObject();
			}
		}

		if (src == null || trg == null)
			return;

		double x1 = 0, y1 = 0, x2 = target.getWidth(), y2 = target.getHeight();
		// Maps the owning container's four corners into the target's coordinates and takes their
		// bounding box, which also covers rotated containers, then clamps it to the target.
		// Corners spanning (-10,20) to (50,80) in a 100x100 target give (0,20) to (50,80).
		if (containerOnly) {
			Point2D p1 = ContainerUtils.containerToAncestor(container, target.getId(), new Point2D.Double(0, 0));
			Point2D p2 = ContainerUtils.containerToAncestor(container, target.getId(), new Point2D.Double(container
					.getWidth(), 0));
			Point2D p3 = ContainerUtils.containerToAncestor(container, target.getId(), new Point2D.Double(0, container
					.getHeight()));
			Point2D p4 = ContainerUtils.containerToAncestor(container, target.getId(), new Point2D.Double(container
					.getWidth(), container.getHeight()));

			x1 = Math.min(Math.min(p1.getX(), p2.getX()), Math.min(p3.getX(), p4.getX()));
			y1 = Math.min(Math.min(p1.getY(), p2.getY()), Math.min(p3.getY(), p4.getY()));

			x2 = Math.max(Math.max(p1.getX(), p2.getX()), Math.max(p3.getX(), p4.getX()));
			y2 = Math.max(Math.max(p1.getY(), p2.getY()), Math.max(p3.getY(), p4.getY()));

			x1 = Math.max(0, x1);
			y1 = Math.max(0, y1);

			x2 = Math.min(x2, target.getWidth());
			y2 = Math.min(y2, target.getHeight());
		}
		
		// Scale to framebuffer pixels
		x1 *= fbo.getSupersampling();
		y1 *= fbo.getSupersampling();
		x2 *= fbo.getSupersampling();
		y2 *= fbo.getSupersampling();
		// Source and destination rectangles are equal, so pixels are copied in place without
		// scaling. With supersampling 2, the example above becomes (0,40) to (100,160), truncated
		// to ints.
		GL2 gl = mtCanvas.beginGL().getGL2();
		src.blit(gl, trg, (int) x1, (int) y1, (int) x2, (int) y2, (int) x1, (int) y1, (int) x2, (int) y2);
		mtCanvas.endGL();
	}

	public boolean isContainerOnly() {
		return containerOnly;
	}

	public void setContainerOnly(boolean containerOnly) {
		this.containerOnly = containerOnly;
	}

	/**
	 * Forwarded so that the target reference follows the same project lifecycle as this object.
	 */
	@Override
	public void onAttach(MtProject project) {
		super.onAttach(project);
		containerRef.onAttach(project);
	}

	@Override
	public void onDetach(MtProject project) {
		super.onDetach(project);
		containerRef.onDetach(project);
	}

	@Override
	public void translateIds(MtIdTranslator idTranslator) {
		containerRef.translateIds(idTranslator);
	}

	@Override
	public String getXsdFileName() {
		return "framebuffer";
	}

	public MtContainer getTarget() {
		return containerRef.getTarget();
	}

	public boolean hasTarget() {
		return containerRef.hasTarget();
	}

	public void setTarget(MtContainer target) {
		containerRef.setTarget(target);
	}

	public String getTargetId() {
		return containerRef.getTargetId();
	}

	public void setTargetId(String targetId) {
		containerRef.setTargetId(targetId);
	}

	public String getSourceLayerId() {
		return sourceLayerId;
	}

	public void setSourceLayerId(String sourceLayerId) {
		this.sourceLayerId = sourceLayerId;
	}

	public String getTargetLayerId() {
		return targetLayerId;
	}

	public void setTargetLayerId(String targetLayerId) {
		this.targetLayerId = targetLayerId;
	}

}
