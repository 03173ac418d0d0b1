package de.zendemex.mtsdk.rhino;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import org.mozilla.javascript.Scriptable;

/**
 * A Rhino wrapper class for all {@link MtContainer} which delegates to
 * {@link ExtendibleAttributeObjectCarrierWrapper}.
 * 
 * 
 */
public class ContainerWrapper extends ExtendibleAttributeObjectCarrierWrapper<MtContainer> {

	/**
	 * @param scope
	 *            as required by {@link NativeJavaObject#NativeJavaObject(Scriptable, Object, Class)}
	 * @param mtContainer
	 *            as required by {@link NativeJavaObject#NativeJavaObject(Scriptable, Object, Class)}
	 * @param static_type
	 *            as required by {@link NativeJavaObject#NativeJavaObject(Scriptable, Object, Class)}
	 */
	public ContainerWrapper(Scriptable scope, MtContainer mtContainer, Class<?> static_type) {
		super(scope, mtContainer, static_type);
	}

}
