package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.URIData;
import de.zendemex.mtsdk.drawable.pipeline.stages.UriToImageStage;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;

/**
 * Pipeline-based drawable for displaying arbitrary images
 */
public class ImageDrawable extends AbstractImageDrawable2D implements MtAcceptsUriEditor {

	/*
	 * The URL of the image
	 */
	private String mSource;
	
	@Override
	protected String getCacheKey() {
		// The raw source string is the key, so two sources that resolve to the same URI are cached
		// separately.
		return mSource;
	}
	
	@Override
	protected Stage<?, BufferedImageData, ?> getLoadingStage() {
		// Null, empty or whitespace-only sources load nothing and yield a null stage.
		if(StringUtils.isNotBlank(mSource)) {
			// Relative sources are resolved against the project before loading.
			URI uri = mProject.resolveURI(URI.create(mSource));
			return new UriToImageStage().setInput(new URIData(uri));
		}
		return null;
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String source) {
		// same pointer is same string
		if(source == mSource) {
			return;
		}
	
		// only update when string instances are not equal
		if( (source == null && null != mSource) || (!source.equals(mSource)) ) {
			mSource = source;
			dirty();
		}
	}

	@Override
	public String getXsdFileName() {
		return "drawable";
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
