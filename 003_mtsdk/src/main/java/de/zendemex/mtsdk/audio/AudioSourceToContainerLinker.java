package de.zendemex.mtsdk.audio;

import de.zendemex.mtsdk.core.audio.MtAudioSource;
import de.zendemex.mtsdk.core.audio.MtAudioSourceOwner;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.canvas.Transformation;
import de.zendemex.mtsdk.core.canvas.TransformationTracker;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.ContainerUtils;

import java.awt.geom.Point2D;

/**
 * Helper class to link JOAL audio sources to the containers of the scenegraph
 * model. If you need more control write your own class the move audio sources
 * by project transformations.
 */
public class AudioSourceToContainerLinker
{
	// the delta transformation in pixels that must occur until the
	// transformation should be updated
	private static final double TRANSFORMATION_DELTA = 0.1;
	/**
	 * Created on the first call that has an audio source. The point is reused on every later call,
	 * so there is no allocation per update.
	 */
	private TransformationTracker transformationTracker = null;
	private Point2D.Double point = null;

	/**
	 * Updates the transformation based on all parent transformations of the
	 * container. If these changes are big enough the audio source position is
	 * updated.
	 * 
	 * @param mtCanvas
	 *            the canvas for getting the project transformation
	 * @param container
	 *            the container to get the local and global transformation from
	 * @param audioSourceOwner
	 *            the owner of the audio resource or null if no audio source
	 *            should be updated
	 */
	public void updateTransformation(MtCanvas mtCanvas, MtContainer container,
			MtAudioSourceOwner audioSourceOwner)
	{
		// A null owner or one without a source returns before the tracker is touched, so nothing
		// is allocated for it.
		if (audioSourceOwner == null || !audioSourceOwner.hasAudioSource()) return;

		if (transformationTracker == null)
		{
			transformationTracker = new TransformationTracker();
			point = new Point2D.Double();
		}
		transformationTracker.updateTransformation(mtCanvas);
		// Moves under TRANSFORMATION_DELTA skip the update. The last transformation is kept, so
		// several small moves add up until they pass the delta.
		if (transformationTracker.isNearToLastTransformation(TRANSFORMATION_DELTA))
		{
			return;
		}
		
		MtAudioSource audioSource = audioSourceOwner.getAudioSource();
		
		Transformation transformation = transformationTracker.getTransformation();
		ContainerUtils.getLocalAnchorPointInto(container, point);		
		transformation.transformPoint(point);
		
		// Project pixels are scaled to 0..2 per axis: x=480 on a width of 960 gives 1.0.
		audioSource.setPosition((point.x / container.getProject().getWidth()) * 2,
				(point.y / container.getProject().getHeight()) * 2);
		audioSource.setDirection(transformation.getAngle());
		
		// The baseline only advances after the new position and direction were set.
		transformationTracker.updateLastTransformationToActual();
	}
}
