/*
 * Transform that reuses the transforms of another container's GLTransform. The target container is
 * resolved through a ContainerReferenceDelegate, which is attached to the project and can have its
 * ids rewritten. In onInit it looks up the target's GLTransform and, by transformId, one
 * transform. apply then runs either that one transform or, if none was found, all of the target's
 * transforms. Lookups happen only in onInit, so later changes to the target or transformId take
 * effect on the next init.
 */
package de.zendemex.mtsdk.plugin.gl.transform;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;

import java.util.logging.Logger;

public class Delegate extends Transform implements MtIdTranslationAware {
	private static final Logger log = Logger.getLogger(Delegate.class.getName());
	private final ContainerReferenceDelegate containerReferenceDelegate = new ContainerReferenceDelegate();
	
	private MtContainer target;
	private GLTransform glTransform;
	private String transformId;
	private Transform transform;
	
	@Override
	public void onAttach(MtProject project) {
		super.onAttach(project);
		containerReferenceDelegate.onAttach(project);
	}

	@Override
	public void onInit(MtCanvas canvas) {
		super.onInit(canvas);
		
		// Resolution needs onAttach to have run first, so the reference delegate knows the
		// project.
		target = containerReferenceDelegate.getTarget();
		if (target == null) {
			log.severe("Unable to find target with id " + containerReferenceDelegate.getTargetId());
			// Early return leaves glTransform and transform as they were, so with fresh fields
			// apply does nothing.
			return;
		}
				
		if (target != null) glTransform = target.getMtUniqueGenericAttributeObject(GLTransform.class);
		
		if (glTransform != null) {
			// With transformId unset, get(null) returns null, because GLTransform never stores
			// null ids. The error is logged and apply falls back to all transforms.
			transform = glTransform.getTransform(transformId);
			if (transform == null) log.severe("Unable to find transform with id " + transformId + " in " + target.getId());
		}
		else {
			log.severe("Unable to find transform in " + target.getId());			
		}
	}

	@Override
	public void apply(GL2 gl) {
		// A transform set directly through setTransform also takes precedence here over the full
		// list.
		if (transform != null) {
			transform.apply(gl);
		}
		else if (glTransform != null) {
			for (Transform t : glTransform.getTransforms()) t.apply(gl);
		}
	}

	@Override
	public void translateIds(MtIdTranslator idTranslator) {
		containerReferenceDelegate.translateIds(idTranslator);
	}

	public MtContainer getTarget() {
		return containerReferenceDelegate.getTarget();
	}
	
	public boolean hasTarget() {
		return containerReferenceDelegate.hasTarget();
	}

	public void setTarget(MtContainer target) {
		containerReferenceDelegate.setTarget(target);
	}

	public String getTargetId() {
		return containerReferenceDelegate.getTargetId();
	}

	public void setTargetId(String targetId) {
		containerReferenceDelegate.setTargetId(targetId);
	}
	
	public String getTransformId() {
		return transformId;
	}

	public void setTransformId(String transformId) {
		this.transformId = transformId;
	}
	
	public Transform getTransform() {
		return transform;
	}
	
	public void setTransform(Transform transform) {
		this.transform = transform;
	}
}
