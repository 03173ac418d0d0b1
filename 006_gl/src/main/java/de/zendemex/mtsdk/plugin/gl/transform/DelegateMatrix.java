/*
 * Transform that multiplies the current matrix by one captured earlier by a SaveMatrix in another
 * container's GLTransform. The SaveMatrix is looked up by targetId and transformId on attach, and
 * again whenever either id changes after attach. apply reads the SaveMatrix array at draw time, so
 * it uses whatever that transform last captured.
 */
package de.zendemex.mtsdk.plugin.gl.transform;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;

import java.util.logging.Logger;

public class DelegateMatrix extends Transform {
	private static final Logger log = Logger.getLogger(DelegateMatrix.class.getName());
	
	private String targetId;
	private MtContainer target;
	private GLTransform glTransform;
	private String transformId;
	private SaveMatrix matrixTransform;
	
	@Override
	public void onAttach(MtProject project) {
		super.onAttach(project);
		findMatrix();
	}
	
	public void findMatrix() {
		// With no targetId the previous matrixTransform is kept rather than cleared.
		if (targetId == null || targetId.isEmpty()) return;
		// Cleared before the lookup so any failed step below leaves apply inactive.
		matrixTransform = null;
		target = ContainerUtils.findContainerById(project, targetId);
		if (target != null) {
			glTransform = target.getMtUniqueGenericAttributeObject(GLTransform.class);
			if (glTransform != null) {
				Transform transform = glTransform.getTransform(transformId);
				// instanceof is false for null, so a missing transformId is also logged as not a
				// SaveMatrix.
				if (transform instanceof SaveMatrix) {
					matrixTransform = (SaveMatrix)transform;
				}
				else {
					log.severe("Delegate with id '" + transformId + "'is not a SaveMatrix");
				}
			}
			else {
				log.severe("Target does not have a GLTransform");
			}
		}
		else {
			log.severe("Target with id '" + targetId + "' not found");
		}
	}
	
	@Override
	public void apply(GL2 gl) {
		if (matrixTransform != null) {
			double matrix[] = matrixTransform.getMatrix();
			// SaveMatrix returns its fixed 16-element array, which is all zeros until its apply
			// has run.
			if (matrix != null) {
				gl.glMultMatrixd(matrix, 0);
			}
		}
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
		// Before attach the project is not available, so the lookup waits for onAttach.
		if (isAttached()) findMatrix();
	}
	
	public String getTransformId() {
		return transformId;
	}

	public void setTransformId(String transformId) {
		this.transformId = transformId;
		if (isAttached()) findMatrix();
	}
}
