package de.zendemex.mtsdk.core.scenegraph.base;

import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

/**
 * Base class for MtAttributeObject, provides fields for the carrier and container
 */
public abstract class MtAttributeObjectBase 
		extends MtAttributeObjectCarrierCallbackExtensions 
		implements MtAttributeObject, MtScriptable {
	
	/**
	 * The container for this attribute object
	 */
	protected MtContainer container;
	/**
	 * The carrier for this attribute object
	 */
	protected MtAttributeObjectCarrier carrier;
	
	/**
	 * Private copies of the protected fields. The setters compare against them to detect a
	 * subclass assigning container or carrier directly.
	 */
	private MtContainer _container;
	private MtAttributeObjectCarrier _carrier;
	
	private final String scopeName;
	
	/**
	 * Inheritance only
	 */
	protected MtAttributeObjectBase() {
		// Computed once from the runtime class: MyBehaviour gives myBehaviour. Anonymous classes
		// have an empty simple name and get null.
		scopeName = createScopeName();
	}
	
	private String createScopeName() {
		String className = getClass().getSimpleName();
		if (className != null && !className.isEmpty()) {
			return Character.toLowerCase(className.charAt(0)) + className.substring(1);
		}
		return null;
	}
	
	void setCarrier(MtAttributeObjectCarrier carrier) {
		if (this.carrier != _carrier) {
			throw new IllegalStateException("You must not modify the protected variables in "
					+ "MtAttributeObjectBase (" + getClass().getSimpleName() + ")");
		}
		if (carrier != null && this.carrier != null && this.carrier != carrier) {
			throw new IllegalStateException("Attribute object was not removed before add: " + this);
		}
		this.carrier = carrier;
		_carrier = carrier;
	}
	
	void setContainer(MtContainer container) {
		if (this.container != _container) {
			throw new IllegalStateException("You must not modify the protected variables in "
					+ "MtAttributeObjectBase (" + getClass().getSimpleName() + ")");
		}
		this.container = container;
		_container = container;
		
		// If this attributeObject has other attributeObjects, handle them as well
		for (MtAttributeObjectBase ao : getAttributeObjects(MtAttributeObjectBase.class)) {
			// The container is pushed down to nested attribute objects, so the whole subtree
			// shares it.
			ao.setContainer(container);
		}
	}
	
	@Override
	protected void onAddAttributeObject(MtAttributeObjectBase attributeObject) {
		// The carrier is always set. The container is set only if this object already has one;
		// otherwise it arrives later through setContainer.
		attributeObject.setCarrier(this);
		if (container != null) {
			attributeObject.setContainer(container);
		}
		super.onAddAttributeObject(attributeObject);
	}
	
	@Override
	protected void onRemoveAttributeObject(MtAttributeObjectBase attributeObject) {
		// References are cleared after the base callback. Clearing the container recurses into
		// nested attribute objects.
		super.onRemoveAttributeObject(attributeObject);
		attributeObject.setCarrier(null);
		attributeObject.setContainer(null);
	}
	
	@Override
	protected void onAttach(MtProject project) {
		super.onAttach(project);
		
		// Attaching requires both references, so an object never added to a carrier fails here.
		if (container == null || carrier == null) {
			throw new IllegalStateException("Carrier and container must both be initialized in MtAttributeObject");
		}
		
		// The base onAttach(project, container) marks the call through, so overrides are expected
		// to call super.
		startCallback("onAttach (MtProject, MtContainer)");
		onAttach(project, container);
		stopCallback("onAttach (MtProject, MtContainer)");
	}
	
	@Override
	protected void onDetach(MtProject project) {
		super.onDetach(project);
		
		startCallback("onDetach (MtProject, MtContainer)");
		onDetach(project, container);
		stopCallback("onDetach (MtProject, MtContainer)");
	}
	
	/**
	 * Callback when this attribute object has been attached to a container.
	 * @param project The MtProject instance
	 * @param container The container that this attribute object was attached to
	 */
	protected void onAttach(MtProject project, MtContainer container) {
		setCallbackCalledThrough("onAttach (MtProject, MtContainer)");
	}
	
	/**
	 * Callback when this attribute object has been removed from its container.
	 * @param project The MtProject instance
	 * @param container Container that this Attribute was removed from
	 */
	protected void onDetach(MtProject project, MtContainer container) {
		setCallbackCalledThrough("onDetach (MtProject, MtContainer)");
	}
	
	/**
	 * @return the container of this attribute object
	 */
	public MtContainer getContainer() {
		return container;
	}
	
	/**
	 * @return the carrier of this attribute object
	 */
	public MtAttributeObjectCarrier getCarrier() {
		return carrier;
	}
	
	@Override
	public String getScopeName() {
		return scopeName;
	}

}
