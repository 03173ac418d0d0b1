/*
 * Sets a named StringProperty on a container to a translated value by scanning the container's
 * StringProperty attribute objects for a matching name.
 */
package de.zendemex.mtsdk.plugin.i18n;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.mtos.StringProperty;

import java.util.logging.Logger;

public class StringPropertyData extends MtAttributeObjectBase implements MtExtension, MtGenericAttributeObject {
	private String value;
	private String name;

	void apply(MtContainer container) {
		StringProperty[] stringProperties = container.getAttributeObjects(StringProperty.class);
		for (StringProperty sp : stringProperties) {
			// Only the first match is changed. When none matches, nothing is set and an error
			// naming the container id and the property name is logged.
			if (sp.getName().equals(name)) {
				sp.setValue(value);
				return;
			}
		}
		Logger.getLogger(StringPropertyTranslation.class.getCanonicalName()).severe(
				"StringPropertyTranslation : setStringProperty not found, source:" + container.getId() + " name:" + name);
	}

	@Override
	public String getXsdFileName() {
		return "i18n";
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
