/*
 * Binds one PropertyData to a language code so that LanguageAwareContent can pick it; applying
 * this entry forwards to that data.
 */
package de.zendemex.mtsdk.plugin.i18n;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

public class PropertyTranslation extends MtAttributeObjectBase implements LanguageAwareType, MtExtension {
	private String language;
	private PropertyData propertyData;
	public PropertyTranslation() {

	}
	public PropertyData getPropertyData() {
		return propertyData;
	}
	public void setPropertyData(PropertyData propertyData) {
		// The new data is registered in place of the old as an attribute object before the field
		// is set, so the field and the child list agree.
		this.replaceAttributeObject(this.propertyData, propertyData);
		this.propertyData = propertyData;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	@Override
	public String getLanguage() {
		return language;
	}

	@Override
	public void apply(MtContainer container) {
		// propertyData must have been set before this is called.
		propertyData.apply(container);
	}
	@Override
	public String getXsdFileName() {
		return "i18n";
	}
}
