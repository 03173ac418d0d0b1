/*
 * Base for uniforms whose value comes from a named transform inside the target container's
 * GLTransform. The transform is resolved lazily: changing the target, target id or transform name
 * sets a flag, and the next apply looks up the GLTransform, fetches the transform by name and
 * keeps it only if it has the expected class. Subclasses then copy values from that transform into
 * the uniform data on every apply.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.plugin.gl.transform.GLTransform;
import de.zendemex.mtsdk.plugin.gl.transform.Transform;

import java.util.logging.Logger;

public abstract class GLTransformUniform<S extends Transform, T extends UniformData> extends MtContainerUniform<T> {

	private static final Logger log = Logger.getLogger(GLTransformUniform.class.getName());
	
	private String transformName;
	
	private GLTransform glTransform;
	
	private final Class<S> transformClass;
	private S matrixTransform;
	
	/**
	 * Starts false, so nothing is resolved until a setter has run at least once.
	 */
	private boolean dirty = false;
	
	public GLTransformUniform(Class<S> transformClass, T uniformData) {
		super(uniformData);
		this.transformClass = transformClass;
	}

	@Override
	protected void apply(MtContainer target, T uniformData) {
		if (dirty) {
			glTransform = target.getMtUniqueGenericAttributeObject(GLTransform.class);
			if (glTransform != null) {
				Transform t = glTransform.getTransform(transformName);
				if (transformClass.isInstance(t)) {
					matrixTransform = transformClass.cast(t);
				} else {
					matrixTransform = null;
					log.severe("Transform with name '" + transformName + "' in container " + target.getId() 
							+ " does not assign to class " + transformClass.getName());
				}
			} else {
				matrixTransform = null;
				log.severe("Could not find GLTransform in container with id " + target.getId());
			}
			// The flag is cleared even when resolution fails, so a missing transform is logged
			// once and not retried until a setter raises the flag again.
			dirty = false;
		}
		if (matrixTransform != null) {
			apply(matrixTransform, uniformData);
		}
	}
	
	protected abstract void apply(S transform, T uniformData);
	
	@Override
	public void setTarget(MtContainer target) {
		super.setTarget(target);
		dirty = true;
	}
	
	@Override
	public void setTargetId(String targetId) {
		super.setTargetId(targetId);
		dirty = true;
	}

	public String getTransformName() {
		return transformName;
	}

	public void setTransformName(String transformName) {
		this.transformName = transformName;
		dirty = true;
	}
	
}
