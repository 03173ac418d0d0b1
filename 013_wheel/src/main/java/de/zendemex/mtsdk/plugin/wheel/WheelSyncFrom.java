/*
 * Keeps one wheel in step with another: attached to a WheelContainer, it copies the referenced
 * target wheel's slot position into its own wheel before each transform. The target is held by a
 * ContainerReferenceDelegate, which is attached, detached and id-translated together with this
 * object.
 */
package de.zendemex.mtsdk.plugin.wheel;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeTransformedBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;

public class WheelSyncFrom extends MtAttributeObjectBase implements
		MtExtension, MtIdTranslationAware, MtToBeTransformedBeforeContainer, MtGenericAttributeObject {
	
	private final ContainerReferenceDelegate containerReference = new ContainerReferenceDelegate();
	private WheelContainer wheel;

	/**
	 * Does nothing while no target is set. The cast means the target has to be a WheelContainer,
	 * and setSlotPos ignores unchanged values.
	 */
	public void onBeforeTransform(MtContainer containingContainer, MtCanvas canvas) {
		MtContainer target = containerReference.getTarget();
		if (target != null) {
			wheel.setSlotPos(((WheelContainer)target).getSlotPos());
		}
	}

	@Override
	public void onAttach(MtProject project) {
		super.onAttach(project);
		containerReference.onAttach(project);
		// The owning container is cast once here, so this object has to sit on a WheelContainer,
		// and onAttach must run before the first transform.
		wheel = (WheelContainer) container;
	}
	
	@Override
	public void onDetach(MtProject project) {
		super.onDetach(project);
		containerReference.onDetach(project);
	}
	
	public void translateIds(MtIdTranslator idTranslator) {
		containerReference.translateIds(idTranslator);
	}
	
	public MtContainer getTarget() {
		return containerReference.getTarget();
	}
	
	public boolean hasTarget() {
		return containerReference.hasTarget();
	}
	
	public void setTarget(MtContainer target) {
		containerReference.setTarget(target);
	}
	
	public String getTargetId() {
		return containerReference.getTargetId();
	}
	
	public void setTargetId(String targetId) {
		containerReference.setTargetId(targetId);
	}

	public String getXsdFileName() {
		return "wheel";
	}

}
