/*
 * Pairs a StringPropertyData with a language code for LanguageAwareContent, and apply forwards to
 * that data.
 */
package de.zendemex.mtsdk.plugin.i18n;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

public class StringPropertyTranslation extends MtAttributeObjectBase implements LanguageAwareType, MtExtension {
	private String language;
	private StringPropertyData stringPropertyData;

	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public String getLanguage() {
		return language;
	}

	@Override
	public void apply(MtContainer container) {
		// stringPropertyData must have been set before this is called.
		stringPropertyData.apply(container);
	}

	@Override
	public String getXsdFileName() {
		return "i18n";
	}

	public StringPropertyData getStringPropertyData() {
		return stringPropertyData;
	}

	public void setStringPropertyData(StringPropertyData stringPropertyData) {
		// The old data is removed as an attribute object and the new one is added, so only the
		// current data stays registered; passing null only removes the old one.
		if (this.stringPropertyData != null) {
			removeAttributeObject(this.stringPropertyData);
		}
		this.stringPropertyData = stringPropertyData;
		if (this.stringPropertyData != null) {
			addAttributeObject(this.stringPropertyData);
		}
	}

}
