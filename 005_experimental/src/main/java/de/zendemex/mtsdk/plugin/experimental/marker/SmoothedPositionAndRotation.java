/*
 * Each frame, before its container is transformed, feeds the source container's position and
 * rotation into a SmoothingAndStillDetection filter and writes the smoothed values onto the
 * containing container. The source is held by a ContainerReferenceDelegate, which follows project
 * attach, detach and id translation. Changing the source or translating ids clears
 * positionInitialized, so the filter is seeded again from the current source on the next frame.
 * The tuning accessors pass straight through to the filter.
 */
package de.zendemex.mtsdk.plugin.experimental.marker;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeTransformedBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;
import de.zendemex.mtsdk.util.SmoothingAndStillDetection;

/**
 * Smoothes the position and rotation of the current source container and applies them to the containing container.
 *
 * Sends ACTION_MOVE_START / ACTION_MOVE_STOP messages when the smoothed values start or stop changing.
 */
public class SmoothedPositionAndRotation extends MtAttributeObjectBase
		implements MtExtension, MtScriptable, MtIdTranslationAware, MtToBeTransformedBeforeContainer, MtGenericAttributeObject {

	private static final String ACTION_MOVE_STOP = "ACTION_MOVE_STOP";
	private static final String ACTION_MOVE_START = "ACTION_MOVE_START";

	/**
	 * Holds the smoothing state across frames, so one instance serves one source over time.
	 */
	private SmoothingAndStillDetection smoothing = new SmoothingAndStillDetection ();
	private ContainerReferenceDelegate reference = new ContainerReferenceDelegate ();

	/**
	 * False until the filter has been seeded with a first sample. It stays false for as long as no
	 * source resolves.
	 */
	private boolean positionInitialized = false;

	/**
	 * Last reported moving state. It starts false, so a still first frame sends nothing and the
	 * first movement sends ACTION_MOVE_START.
	 */
	private boolean isMoving;

	/**
	 * Constructor for an empty SmoothedPositionAndRotation.
	 */
	public SmoothedPositionAndRotation() {
	}

    @Override
    public void onAttach (MtProject project) {
        super.onAttach (project);
        reference.onAttach (project);
    }

    @Override
    public void onDetach (MtProject project) {
        super.onDetach (project);
        reference.onDetach (project);
    }

	/**
	 * After translation the reference may point at another container, so the filter is seeded
	 * again.
	 */
	public void translateIds (MtIdTranslator idTranslator) {
		reference.translateIds (idTranslator);
		positionInitialized = false;
	}

	public MtContainer getSource () {
		return reference.getTarget ();
	}

	public boolean hasSource () {
		return reference.hasTarget ();
	}

	public void setSource (MtContainer target) {
		reference.setTarget (target);
		positionInitialized = false;
	}

	public String getSourceId () {
		return reference.getTargetId();
	}

	public void setSourceId (String targetId) {
		reference.setTargetId (targetId);
		positionInitialized = false;
	}

    /**
     * Without a source this returns before touching the containing container, which then keeps its
     * own position.
     */
    public void onBeforeTransform (MtContainer containingContainer, MtCanvas canvas) {
		if (!positionInitialized) {
			initPosition ();
		}

		MtContainer source = reference.getTarget ();
		if (null == source) {
			return;
		}

		// Every sample is given the same time value of 0.
		SmoothingAndStillDetection.SmoothedValue smoothed = smoothing.update (
				0L,
				source.getPosX (),
				source.getPosY (),
				source.getRotation ()
		);

		containingContainer.setPosX (smoothed.getX ());
		containingContainer.setPosY (smoothed.getY ());
		containingContainer.setRotation (smoothed.getRotationDeg ());

		// Messages are sent only on transitions. For example, frames that are moving, moving, then
		// still send ACTION_MOVE_START once and ACTION_MOVE_STOP once.
		boolean moving = smoothed.isPositionChanging () || smoothed.isRotating ();
		if (isMoving != moving) {
			isMoving = moving;
			sendMovingChangedMessage ();
		}
	}

	private void sendMovingChangedMessage () {
		String type = isMoving ? ACTION_MOVE_START : ACTION_MOVE_STOP;
		// Uses the project and container fields inherited from the base class, so this must only
		// run while attached.
		project.distributeMessage (new ActionMessage (type, container));
	}

	/**
	 * Seeds the filter with add rather than update, so the source's current pose becomes the
	 * starting point.
	 */
	private void initPosition () {
		MtContainer source = reference.getTarget ();
		if (null == source) {
			return;
		}

		positionInitialized = true;
		smoothing.add (0L, source.getPosX (), source.getPosY (), source.getRotation ());
	}

	/**
	 * The value is passed to the filter unchanged.
	 */
	public void setPositionFactorLog10 (double positionFactor) {
		smoothing.setPositionFactorLog10 (positionFactor);
	}

	public double getPositionFactorLog10 () {
		return smoothing.getPositionFactorLog10 ();
	}

	public void setRotationFactorLog10 (double rotationFactor) {
		smoothing.setRotationFactorLog10 (rotationFactor);
	}

	public double getRotationFactorLog10 () {
		return smoothing.getRotationFactorLog10 ();
	}

	public boolean isMoving () {
		return isMoving;
	}

	public String getScopeName () {
		return "smoothedPositionAndRotation";
	}

	public String getXsdFileName () {
		return "marker";
	}

	public double getMaxRotStrengthReduction () {
		return smoothing.getMaxRotStrengthReduction ();
	}

	public void setMaxRotStrengthReduction (double maxRotStrengthReduction) {
		smoothing.setMaxRotStrengthReduction (maxRotStrengthReduction);
	}

	public double getMinRotStrengthReduction () {
		return smoothing.getMinRotStrengthReduction ();
	}

	public void setMinRotStrengthReduction (double minRotStrengthReduction) {
		smoothing.setMinRotStrengthReduction (minRotStrengthReduction);
	}

	public double getPositionStrengthMaxRotReduction () {
		return smoothing.getPositionStrengthMaxRotReduction ();
	}

	public void setPositionStrengthMaxRotReduction (double positionStrengthMaxRotReduction) {
		smoothing.setPositionStrengthMaxRotReduction (positionStrengthMaxRotReduction);
	}

}
