/*
 * A translation entry: its language code ("*" marks the fallback) and how it changes a container.
 */
package de.zendemex.mtsdk.plugin.i18n;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

public interface LanguageAwareType extends MtAttributeObject {
	public String getLanguage();
	public void apply(MtContainer container);
}
