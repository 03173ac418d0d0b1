/*
 * Copies a whole framebuffer from one container to another just before the owning container draws
 * its children. Each side is either the container's plain Framebuffer, when its layer id is null
 * or empty, or a named layer of its LayeredFramebuffer. Two ContainerReferenceDelegates hold the
 * containers and follow attach, detach and id translation. Each side's rectangle is the
 * container's size times that side's own supersampling, so the copy stretches when the sizes
 * differ.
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
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.core.util.gl.FramebufferObject;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;

public class MultisampleFramebufferResolver extends MtAttributeObjectBase implements MtGenericAttributeObject,
		MtToBeDrawnBeforeChildren, MtIdTranslationAware, MtExtension {

	private ContainerReferenceDelegate containerRefSource = new ContainerReferenceDelegate();
	private ContainerReferenceDelegate containerRefTarget = new ContainerReferenceDelegate();

	private String sourceLayerId;
	private String targetLayerId;

	@Override
	public void drawBeforeChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
		MtContainer source = containerRefSource.getTarget();
		MtContainer target = containerRefTarget.getTarget();
		if (source == null || target == null)
			return;

		FramebufferObject src = null;
		FramebufferObject trg = null;

		// Sizes start in container units and are scaled below by whichever buffer serves each
		// side.
		double sourceWidth = source.getWidth();
		double sourceHeight = source.getHeight();
		double targetWidth = target.getWidth();
		double targetHeight = target.getHeight();

		// An empty id counts the same as null and selects the plain Framebuffer.
		if (sourceLayerId == null || sourceLayerId.isEmpty()) {
			Framebuffer f = source.getMtUniqueGenericAttributeObject(Framebuffer.class);
			src = f.getFramebufferObject();

			sourceWidth *= f.getSupersampling();
			sourceHeight *= f.getSupersampling();

		} else {
			LayeredFramebuffer lf = source.getMtUniqueGenericAttributeObject(LayeredFramebuffer.class);
			// The first layer with a matching id wins; no match leaves src null, and the blit is
			// then skipped.
			for (Layer l : lf.getLayers()) {
				if (sourceLayerId.equals(l.getId())) {
					src = l.getFramebufferObject();
					break;
				}
			}

			sourceWidth *= lf.getSupersampling();
			sourceHeight *= lf.getSupersampling();
		}

		if (targetLayerId == null || targetLayerId.isEmpty()) {
			Framebuffer f = target.getMtUniqueGenericAttributeObject(Framebuffer.class);
			trg = f.getFramebufferObject();
			
			targetWidth *= f.getSupersampling();
			targetHeight *= f.getSupersampling();
		} else {
			LayeredFramebuffer lf = target.getMtUniqueGenericAttributeObject(LayeredFramebuffer.class);
			for (Layer l : lf.getLayers()) {
				if (targetLayerId.equals(l.getId())) {
					trg = l.getFramebufferObject();
					break;
				}
			}

			targetWidth *= lf.getSupersampling();
			targetHeight *= lf.getSupersampling();
		}

		// Skips the frame when either side has no framebuffer object yet or no matching layer.
		if (src == null || trg == null)
			return;

		GL2 gl = mtCanvas.beginGL().getGL2();
		// Copies the full source rectangle into the full target rectangle. A 100x100 source at
		// supersampling 2 (200x200 pixels) copied into a 100x100 target at supersampling 1
		// squeezes 200x200 pixels into 100x100. Truncation happens after scaling, so 75 units at
		// 1.5 gives 112.
		src.blit(gl, trg, 0, 0, (int) sourceWidth, (int) sourceHeight, 0, 0, (int) targetWidth, (int) targetHeight);
		mtCanvas.endGL();
	}

	@Override
	public void onAttach(MtProject project) {
		super.onAttach(project);
		containerRefSource.onAttach(project);
		containerRefTarget.onAttach(project);
	}

	@Override
	public void onDetach(MtProject project) {
		super.onDetach(project);
		containerRefSource.onDetach(project);
		containerRefTarget.onDetach(project);
	}

	/**
	 * Both references are translated, so copied projects keep pointing at their own source and
	 * target.
	 */
	@Override
	public void translateIds(MtIdTranslator idTranslator) {
		containerRefSource.translateIds(idTranslator);
		containerRefTarget.translateIds(idTranslator);
	}

	public MtContainer getSource() {
		return containerRefSource.getTarget();
	}

	public boolean hasSource() {
		return containerRefSource.hasTarget();
	}

	public void setSource(MtContainer target) {
		containerRefSource.setTarget(target);
	}

	public String getSourceId() {
		return containerRefSource.getTargetId();
	}

	public void setSourceId(String targetId) {
		containerRefSource.setTargetId(targetId);
	}

	public MtContainer getTarget() {
		return containerRefTarget.getTarget();
	}

	public boolean hasTarget() {
		return containerRefTarget.hasTarget();
	}

	public void setTarget(MtContainer target) {
		containerRefTarget.setTarget(target);
	}

	public String getTargetId() {
		return containerRefTarget.getTargetId();
	}

	public void setTargetId(String targetId) {
		containerRefTarget.setTargetId(targetId);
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

	@Override
	public String getXsdFileName() {
		return "framebuffer";
	}

}
