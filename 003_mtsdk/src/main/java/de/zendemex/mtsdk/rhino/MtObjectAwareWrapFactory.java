package de.zendemex.mtsdk.rhino;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * A Rhino {@link WrapFactory} which wraps all {@link MtAttributeObjectCarrier} objects before passing them to the
 * engine. The wrapped object adds all attached {@link MtAttributeObject} as properties.
 * 
 * @see ContainerWrapper
 */
public class MtObjectAwareWrapFactory extends WrapFactory {
	public MtObjectAwareWrapFactory() {
		setJavaPrimitiveWrap(false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class<?> static_type) {
		if (javaObject instanceof MtAttributeObjectCarrier) {
			if (javaObject instanceof MtContainer) {
				return new ContainerWrapper(scope, (MtContainer) javaObject, static_type);
			} else if (javaObject instanceof MtAttributeObjectCarrier) {
				return new ExtendibleAttributeObjectCarrierWrapper(scope, (MtAttributeObjectCarrier) javaObject,
						static_type);
			} else {
				return new AttributeObjectCarrierWrapper(scope, (MtAttributeObjectCarrier) javaObject, static_type);
			}
		}
		return super.wrapAsJavaObject(cx, scope, javaObject, static_type);
	}
}
