package de.zendemex.mtsdk.core.scenegraph.base;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.core.scenegraph.utils.ObjectManager;

/**
 * Implementation of a MtAttributeObjectCarrier
 * @see MtAttributeObjectCarrier
 */
abstract class MtAttributeObjectCarrierBase
		extends MtObjectBase 
		implements MtAttributeObjectCarrier {
	/**
	 * Holds all attribute objects; getAll(cls) returns those of the given type.
	 */
	private final ObjectManager<MtAttributeObject> attributeObjects = new ObjectManager<MtAttributeObject>(MtAttributeObject.class);
	
	/**
	 * Inheritance only
	 */
	public MtAttributeObjectCarrierBase() {		
	}
	
	/**
	 * Add an attribute object to the carrier. This sets protected references in the attributeObject object as well.
	 * @param attributeObject the attribute object to add
	 * @see #replaceAttributeObject(MtAttributeObject, MtAttributeObject)
	 * @throws IllegalStateException if the attribute object is already bound to another carrier
	 */
	protected final void addAttributeObject(MtAttributeObject attributeObject) {
		// The object is stored before the callback runs, so the callback already sees it. The cast
		// requires it to extend MtAttributeObjectBase.
		attributeObjects.add(attributeObject);
		try {
			startCallback("onAddAttributeObject");
			onAddAttributeObject((MtAttributeObjectBase) attributeObject);
		} catch (RuntimeException e) {
			attributeObjects.remove(attributeObject);
			throw e;
		}
		stopCallback("onAddAttributeObject");
	}

	/**
	 * Remove a attribute object from the carrier. This deletes protected references in the attribute object object as well.
	 * @param attributeObject the attribute object to remove
	 * @see #replaceAttributeObject(MtAttributeObject, MtAttributeObject)
	 */
	protected final void removeAttributeObject(MtAttributeObject attributeObject) {
		// Removed from the manager first; the callback then clears the object's references.
		attributeObjects.remove(attributeObject);
		startCallback("onRemoveAttributeObject");
		onRemoveAttributeObject((MtAttributeObjectBase) attributeObject);
		stopCallback("onRemoveAttributeObject");
	}
	
	/**
	 * performs the required actions to add the given child. This is called from the object that directly
	 * adds a child.
	 * @param attributeObject the given attribute object
	 * @throws IllegalStateException if the attribute object is bound to another carrier
	 */
	void onAddAttributeObject(MtAttributeObjectBase attributeObject) {
		// Re-adding to the same carrier passes; an object still bound to another carrier is
		// rejected.
		if (attributeObject.carrier != null && attributeObject.carrier != this) {
			throw new IllegalStateException("Attribute object was not removed before add: " + attributeObject);
		}
		// Marks that the base implementation was reached through the startCallback/stopCallback
		// bracket.
		setCallbackCalledThrough("onAddAttributeObject");
	}
	
	/**
	 * performs the required actions to remove the given child. This is called from the object that directly
	 * removes a child.
	 * @param attributeObject the given attribute object
	 */
	void onRemoveAttributeObject(MtAttributeObjectBase attributeObject) {
		setCallbackCalledThrough("onRemoveAttributeObject");
	}


	
	/**
	 * Replace an AttributeObject with another Attribute. The old attribute object 
	 * may be null, in which case, this is equivalent to adding an attribute object.
	 * Same with the new one, in which case this is equivalent to removing an attribute object.
	 * @param oldAttributeObject the old attribute object to be replaced (may be null)
	 * @param newAttributeObject the new attribute object, can be also null
	 */
	protected final void replaceAttributeObject(MtAttributeObject oldAttributeObject, MtAttributeObject newAttributeObject) {
		// Removal runs before addition, so passing the same object twice leaves it attached.
		if (oldAttributeObject != null) {
			removeAttributeObject(oldAttributeObject);
		}
		if (newAttributeObject != null) {
			addAttributeObject(newAttributeObject);
		}
	}
	
	/**
	 * Checks whether this carrier has at least one attribute object of the given class.
	 * This allows to detect scripts that (wrongly) expect a Container to have a
	 * specific attribute object.
	 * 
	 * @param attributeObjectClass - the class of the attribute object
	 * @return does the container have this attribute object
	 */
	@Override
	public final <T extends MtAttributeObject> boolean hasAttributeObject(Class<T> attributeObjectClass) {
		// A non-empty array means at least one matching attribute object exists.
		return attributeObjects.getAll(attributeObjectClass).length != 0;
	}
	
	/**
	 * Returns all attribute objects of a specific type
	 * @param cls the attribute object type
	 * @return all attribute objects of the given type
	 */
	@Override
	public final <T> T[] getAttributeObjects(Class<T> cls) {
		return attributeObjects.getAll(cls);
	}

	/**
	 * Returns all attribute objects
	 * @return all attribute objects
	 */
	@Override
	public final MtAttributeObject[] getAttributeObjects() {
		return attributeObjects.getAll();
	}
	
}
