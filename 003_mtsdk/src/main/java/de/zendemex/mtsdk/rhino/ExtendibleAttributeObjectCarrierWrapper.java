package de.zendemex.mtsdk.rhino;

import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;

import org.mozilla.javascript.Scriptable;

/**
 * A Rhino wrapper class that serves all {@link MtAttributeObjectCarrier} with additional functionality to
 * {@link AttributeObjectCarrierWrapper} by providing direct access to the AO of type {@link MtScriptable}, if the
 * {@link MtScriptable#scopeName} is set. All properties with the name of the {@link MtScriptable#scopeName} will
 * return a wrapped JS object of the {@link MtScriptable}.
 * 
 * @param <MT_OBJECT>
 *            the type of wrapped {@link MtAttributeObjectCarrier}
 */
public class ExtendibleAttributeObjectCarrierWrapper<MT_OBJECT extends MtAttributeObjectCarrier>
		extends AttributeObjectCarrierWrapper<MT_OBJECT> {

	/**
	 * Checks for a matching {@link MtScriptable#scopeName}. If a matching {@link MtScriptable#scopeName} is found a Rhino
	 * friendly object is returned.
	 * 
	 * @param name
	 *            to check
	 * @param parentScope
	 *            as required by {@link AttributeObjectCarrierWrapper#wrapAO(MtAttributeObject, Scriptable)}
	 * @param mtExtendibleAttributeObjectCarrier
	 *            the object carrying the scopeName
	 * @return null if no match, a JS wrapped object for the {@link MtScriptable} otherwise
	 */
	public static Object getMtScriptableByName(String name, Scriptable parentScope,
			MtAttributeObjectCarrier mtExtendibleAttributeObjectCarrier) {
		Object result = null;
		for (MtScriptable mtScriptable : mtExtendibleAttributeObjectCarrier.getAttributeObjects(MtScriptable.class)) {
			if (mtScriptable.getScopeName() != null) {
				if (mtScriptable.getScopeName().equals(name)) {
					result = AttributeObjectCarrierWrapper.wrapAO(mtScriptable, parentScope);
					break;
				}
			}
		}
		return result;
	}

	@Override
	public Object get(String name, Scriptable start) {
		Object ret = NOT_FOUND;

		// check if prop name is a defined scopename
		Object mtScriptableByName = getMtScriptableByName(name, getParentScope(), unwrap());
		if (mtScriptableByName != null) {
			ret = mtScriptableByName;
		}

		// fallback: use default ret
		if (ret == NOT_FOUND) {
			ret = super.get(name, start);
		}
		return ret;
	}

	/**
	 * @param scope
	 *            as required by {@link NativeJavaObject#NativeJavaObject(Scriptable, Object, Class)}
	 * @param mtAttributeCarrier
	 *            as required by {@link NativeJavaObject#NativeJavaObject(Scriptable, Object, Class)}
	 * @param static_type
	 *            as required by {@link NativeJavaObject#NativeJavaObject(Scriptable, Object, Class)}
	 */
	public ExtendibleAttributeObjectCarrierWrapper(Scriptable scope, MT_OBJECT mtAttributeCarrier, Class<?> static_type) {
		super(scope, mtAttributeCarrier, static_type);
	}

}
