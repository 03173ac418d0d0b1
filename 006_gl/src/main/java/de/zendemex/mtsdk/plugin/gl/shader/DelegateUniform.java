/*
 * Provides a uniform whose value comes from another uniform, found by name in the Shader of a
 * referenced container. On attach, the reference is resolved and the target's uniforms are
 * scanned; the first one with a matching name has its data object and always-update flag linked
 * into this uniform's DelegateUniformData. From then on, dirtiness and uploads are forwarded to
 * that borrowed data, so both uniforms read from one value source.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;

public class DelegateUniform extends Uniform<DelegateUniform.DelegateUniformData> implements MtIdTranslationAware {

	private final ContainerReferenceDelegate containerReference = new ContainerReferenceDelegate();
	private String uniformName;

	public DelegateUniform() {
		super(new DelegateUniformData());
	}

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

		final Uniform<?>[] uniform = shader.getAttributeObjects(Uniform.class);
		if (uniform == null || uniform.length == 0) {
			return;
		}

		for ( Uniform<?> s : uniform) {
			if (uniformName.equals(s.getName())) {
				// The data object is shared, not copied, so later changes to the source uniform
				// are seen here.
				uniformData.delegateUniformData = s.uniformData;
				uniformData.alwaysUpdate = s.isAlwaysUpdate();
				break;
			}
		}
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

	public String getUniformName() {
		return uniformName;
	}

	public void setUniformName(String uniformName) {
		this.uniformName = uniformName;
	}

	public static class DelegateUniformData extends UniformData {

		private UniformData delegateUniformData;
		private boolean alwaysUpdate = false;
		private int lastModCount = -1;

		/**
		 * Dirty only when a source is linked and either it always updates or its modCount differs
		 * from the count recorded at the last upload. lastModCount starts at -1, so the first
		 * check after linking is dirty unless the source count is also -1.
		 */
		@Override
		public boolean isDirty() {
			return delegateUniformData != null && (alwaysUpdate || lastModCount != delegateUniformData.modCount);
		}

		/**
		 * Left empty because dirtiness here depends only on the source's modCount.
		 */
		@Override
		public void dirty() {
		}

		@Override
		protected void applyUniform(GL2 gl, int locationId) {
			if (delegateUniformData != null) {
				delegateUniformData.applyUniform(gl, locationId);
				// Recording the source's count after the upload keeps isDirty false until the
				// source changes again.
				lastModCount = delegateUniformData.modCount;
			}
		}

	}
	
}
