/*
 * Carries the per-language settings for a video container: source, looping, pixel aspect handling
 * and scale mode. apply pushes all four onto the container. A media URI editor can rewrite the
 * source through the parsed copy kept in sourceURI.
 */
package de.zendemex.mtsdk.plugin.i18n;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.mtos.VideoContainer;

import java.net.URI;
import java.net.URISyntaxException;

public class VideoData extends MtAttributeObjectBase implements MtExtension, MtGenericAttributeObject,
		MtAcceptsUriEditor {
	private String source;
	private boolean looping;
	private boolean ignorePixelAspectRatio;
	/**
	 * Default scale mode, used when none is set.
	 */
	private String scaleMode = "fitInside";
	/**
	 * Derived from source by setSource and never set on its own.
	 */
	private URI sourceURI;

	public VideoData() {

	}

	void apply(VideoContainer container) {
		// If the container rejects the source, its stack trace is printed and the other three
		// settings are still applied.
		try {
			container.setSource(source);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		container.setLooping(looping);
		// Pixel aspect handling and scale mode go to the container's video object, not to the
		// container itself.
		container.getVideo().setIgnorePixelAspectRatio(ignorePixelAspectRatio);
		container.getVideo().setScaleMode(scaleMode);
	}

	@Override
	public String getXsdFileName() {
		return "i18n";
	}

	public boolean isLooping() {
		return looping;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public boolean isIgnorePixelAspectRatio() {
		return ignorePixelAspectRatio;
	}

	public void setIgnorePixelAspectRatio(boolean ignorePixelAspectRatio) {
		this.ignorePixelAspectRatio = ignorePixelAspectRatio;
	}

	public String getScaleMode() {
		return scaleMode;
	}

	public void setScaleMode(String scaleMode) {
		this.scaleMode = scaleMode;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
		try {
			// The raw string is kept, but the URI is parsed from its trimmed form. If parsing
			// fails, sourceURI is cleared.
			this.sourceURI = new URI(source.trim());
		} catch (URISyntaxException e) {
			this.sourceURI = null;
			e.printStackTrace();
		}
	}

	@Override
	public void acceptMediaURIEditor(MtURIEditor editor) {
		// Only a source that parsed when last set is edited. The result goes through setSource, so
		// both fields stay in step.
		if (null != sourceURI) {
			URI newURI = editor.editURI(sourceURI);
			setSource(newURI.toString());
		}
	}

}
