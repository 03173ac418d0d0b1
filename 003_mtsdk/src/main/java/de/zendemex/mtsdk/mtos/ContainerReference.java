/*
 * A named reference from the scene graph to a container. It hands all target handling (by object
 * or by id, attach and detach, and id translation) to a ContainerReferenceDelegate, and its name
 * also serves as its script scope name.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;

public class ContainerReference extends MtAttributeObjectBase implements MtScriptable,
		MtGenericAttributeObject, MtIdTranslationAware {
	private String name;
	private ContainerReferenceDelegate containerReferenceDelegate = new ContainerReferenceDelegate();

	@Override
	public void onAttach(MtProject project) {
		// The delegate is notified after the base class on both attach and detach.
		super.onAttach(project);
		containerReferenceDelegate.onAttach(project);
	}

	@Override
	public void onDetach(MtProject project) {
		super.onDetach(project);
		containerReferenceDelegate.onDetach(project);
	}

	@Override
	public void translateIds(MtIdTranslator idTranslator) {
		// Only the target reference is translated; the name is left as it is.
		containerReferenceDelegate.translateIds(idTranslator);

	}

	public MtContainer getTarget() {
		return containerReferenceDelegate.getTarget();
	}

	public boolean hasTarget() {
		return containerReferenceDelegate.hasTarget();
	}

	public void setTarget(MtContainer target) {
		containerReferenceDelegate.setTarget(target);
	}

	public String getTargetId() {
		return containerReferenceDelegate.getTargetId();
	}

	public void setTargetId(String targetId) {
		containerReferenceDelegate.setTargetId(targetId);
	}

	@Override
	public String getScopeName() {
		return name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
