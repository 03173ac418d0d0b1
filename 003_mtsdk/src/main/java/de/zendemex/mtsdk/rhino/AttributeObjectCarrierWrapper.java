package de.zendemex.mtsdk.rhino;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;

/**
 * A Rhino wrapper class that wraps all {@link MtAttributeObjectCarrier} by adding properties to the corresponding JS
 * object for each {@link MtAttributeObject}. The properties will be available within JS if a {@link MtAttributeObject}
 * is attached to the {@link MtAttributeObjectCarrier}. The property name is the simple class name of the
 * {@link MtAttributeObject}, beginning with an upper case letter. The property returns an JS wrapped object of the
 * {@link MtAttributeObject}. This wrapped JS object is either the {@link MtAttributeObject} itself if it is a Rhino
 * {@link Scriptable} or a result of {@link WrapFactory#wrap(Context, Scriptable, Object, Class)} otherwise.
 * 
 * @param <MT_OBJECT>
 *            the type of wrapped {@link MtAttributeObjectCarrier}
 */
public class AttributeObjectCarrierWrapper<MT_OBJECT extends MtAttributeObjectCarrier> extends NativeJavaObject {

	/**
	 * Reference to wrapped {@link MtAttributeObjectCarrier}.
	 */
	private final MT_OBJECT mtAttributeCarrier;

	/**
	 * @return If attributeObject is an JS {@link Scriptable}, then attributeObject is returned otherwise
	 *         {@link Context#getWrapFactory()}.{@link WrapFactory#wrap(Context, Scriptable, Object, Class)} is
	 *         performed.
	 */
	public static Object wrapAO(MtAttributeObject attributeObject, Scriptable parentScope) {
		if (attributeObject instanceof Scriptable) {
			return attributeObject;
		} else {
			Context cx = Context.getCurrentContext();
			// return attributeObject by wrappedFactory
			return cx.getWrapFactory().wrap(cx, parentScope, attributeObject, attributeObject.getClass());
		}
	}

	@Override
	public Object get(String name, Scriptable start) {
		Object ret = NOT_FOUND;

		// check for first character upper case
		boolean firstCharUpperCase = Character.isUpperCase(name.charAt(0));

		// check if prop name is a declared AO
		if (firstCharUpperCase) {
			// iterate over all attributes
			for (MtAttributeObject ao : mtAttributeCarrier.getAttributeObjects()) {
				if (ao == null) {
					continue;
				}
				if (ao.getClass().getSimpleName().equals(name)) {
					ret = wrapAO(ao, getParentScope());
					break;
				}
			}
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
	public AttributeObjectCarrierWrapper(Scriptable scope, MT_OBJECT mtAttributeCarrier, Class<?> static_type) {
		super(scope, mtAttributeCarrier, static_type);
		this.mtAttributeCarrier = mtAttributeCarrier;
	}

	@SuppressWarnings("unchecked")
	@Override
	public MT_OBJECT unwrap() {
		return mtAttributeCarrier;
	}

}
