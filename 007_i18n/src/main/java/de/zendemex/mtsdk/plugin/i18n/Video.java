/*
 * Pairs VideoData with a language code so that LanguageAwareContent can switch a video container's
 * source and playback settings per language.
 */
package de.zendemex.mtsdk.plugin.i18n;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.VideoContainer;

public class Video extends MtAttributeObjectBase implements LanguageAwareType, MtExtension {
	private String language;
	private VideoData videoData;

	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public String getLanguage() {
		return language;
	}

	@Override
	public void apply(MtContainer container) {
		// With no data nothing happens; otherwise the container must be a VideoContainer, since it
		// is cast without a check.
		if (videoData != null) {
			videoData.apply((VideoContainer)container);
		}
	}

	@Override
	public String getXsdFileName() {
		return "i18n";
	}

	public VideoData getVideoData() {
		return videoData;
	}

	public void setVideoData(VideoData videoData) {
		// The old child is removed before the field is replaced, and a non-null new value is
		// added, so at most one VideoData stays registered.
		if (this.videoData != null) {
			removeAttributeObject(this.videoData);
		}
		this.videoData = videoData;
		if (this.videoData != null) {
			addAttributeObject(this.videoData);
		}
	}

}
