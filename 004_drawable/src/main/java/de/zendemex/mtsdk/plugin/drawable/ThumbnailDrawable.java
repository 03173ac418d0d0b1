package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.URIData;
import de.zendemex.mtsdk.drawable.pipeline.stages.UriToVideoThumbnailStage;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

/**
 * Loads a still frame from a video, taken at an absolute or a relative position.
 */
public class ThumbnailDrawable extends AbstractImageDrawable2D implements MtAcceptsUriEditor {

	/*
	 * The URL of the video
	 */
	private String mSource;
	
	/*
	 * whether the thumbnail position is relative
	 */
	private boolean mPositionIsRelative = false;
	
	/*
	 * The position of the thumbnail, absolute or relative
	 */
	private double mPosition;
	
	@Override
	protected String getCacheKey() {
		// The key is only the source, so images taken from different positions of one video share
		// a cache entry.
		return mSource;
	}
	
	@Override
	protected Stage<?, BufferedImageData, ?> getLoadingStage() {
		// A null or empty source, or one that is not valid URI syntax, produces no stage.
		if(mSource != null && !mSource.isEmpty()) {
			URI uri;
			try {
				uri = mProject.resolveURI(new URI(mSource));
				return new UriToVideoThumbnailStage(mPosition, mPositionIsRelative).setInput(new URIData(uri));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String source) {
		// Objects.equals handles null on both sides, so only a real change marks the drawable
		// dirty.
		if(!Objects.equals(source, mSource)) {
			mSource = source;
			dirty();
		}
	}
	
	public boolean isPositionIsRelative() {
		return mPositionIsRelative;
	}

	public void setPositionIsRelative(boolean positionIsRelative) {
		// Only a real change marks the drawable dirty, so the thumbnail is loaded again.
		if(positionIsRelative != mPositionIsRelative) {
			mPositionIsRelative = positionIsRelative;
			dirty();
		}
	}

	public double getPosition() {
		return mPosition;
	}

	public void setPosition(double position) {
		// Only a real change marks the drawable dirty, so the thumbnail is loaded again.
		if(Double.compare(position, mPosition) != 0) {
			mPosition = position;
			dirty();
		}
	}

	/**
	 * There's only one URI in this class, and MtURIEditor is easy to implement, so we just do that here
	 */
	@Override
	public void acceptMediaURIEditor(MtURIEditor editor) {
		if(mSource != null) {
			mSource = editor.editURI(URI.create(mSource)).toString();
		}
	}
}
