/*
 * Feeds a float uniform from a container property named by a reference string, which is resolved
 * against the target on first use.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.ContainerRefUtils;

public class ContainerRefUniform extends MtContainerUniform<UniformData1f> {

	private String ref;
	private ContainerRefUtils.ContainerRef containerRef;

	public ContainerRefUniform() {
		super(new UniformData1f());
	}

	@Override
	protected void apply(MtContainer target, UniformData1f uniformData) {
		// Once found, the resolved reference is cached, and later calls to setRef do not clear it.
		// When findRef returns null, the lookup is simply tried again on the next apply.
		if (ref != null && containerRef == null) {
			containerRef = ContainerRefUtils.findRef(target, ref);
		}
		if (containerRef != null) {
			Number value = containerRef.invokeGet(Number.class);
			uniformData.setValue(value.floatValue());
		}
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

}
