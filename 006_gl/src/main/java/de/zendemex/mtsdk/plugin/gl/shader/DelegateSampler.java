/*
 * Provides a sampler that borrows its texture from another sampler, chosen by name from the Shader
 * on a referenced container. On attach, the reference is resolved, the target's unique Shader is
 * fetched, and its samplers are scanned for the first whose name equals samplerName; that sampler
 * is kept. Texture id and texture target queries are forwarded to it, or return 0 while none was
 * found. The lookup runs only in onAttach, so a target or name set later takes effect at the next
 * attach.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;

public class DelegateSampler extends Sampler implements MtIdTranslationAware {

	private final ContainerReferenceDelegate containerReference = new ContainerReferenceDelegate();
	private String samplerName;
	private Sampler targetSampler;
    
	@Override
	public void onAttach(MtProject project) {
		super.onAttach(project);
		containerReference.onAttach(project);
		
		MtContainer target = containerReference.getTarget();
		if (target == null) {
			return;
		}

		Shader shader = target.getMtUniqueGenericAttributeObject(Shader.class);
		if (shader == null) {
			return;
		}

		final Sampler[] sampler = shader.getAttributeObjects(Sampler.class);
		if (sampler == null || sampler.length == 0) {
			return;
		}

		for (Sampler s : sampler) {
			// samplerName is the receiver of equals, so it must be set before attach once the
			// target shader has samplers.
			if (samplerName.equals(s.getName())) {
				targetSampler = s;
				break;
			}
		}
	}

	@Override
	protected int getTextureId(GL2 gl) {
		return targetSampler != null ? targetSampler.getTextureId(gl) : 0;
	}

	@Override
	protected int getTextureTargetId(GL2 gl) {
		return targetSampler != null ? targetSampler.getTextureTargetId(gl) : 0;
	}

	@Override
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

	public String getSamplerName() {
		return samplerName;
	}

	public void setSamplerName(String samplerName) {
		this.samplerName = samplerName;
	}

}
