/*
 * Holds the current language code for a project or container and broadcasts
 * ACTION_LANGUAGE_CHANGED with the code whenever it changes, which is what LanguageAwareContent
 * subscribes to. At init it takes a start value from the "language" system property and sends it
 * through project once super.onInit has run.
 */
package de.zendemex.mtsdk.plugin.i18n;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.mtos.MtUniqueGenericAttributeObject;

public class Language extends MtAttributeObjectBase implements MtExtension, MtScriptable, MtGenericAttributeObject, MtUniqueGenericAttributeObject {
	private static final String SYSTEM_PROPERTY_KEY_START_LANGUAGE = "language";
	public static final String ACTION_LANGUAGE_CHANGED = "ACTION_LANGUAGE_CHANGED";
	private String language;
	@Override
	public void onInit(MtCanvas canvas) {
		super.onInit(canvas);
		// The property is read only here, so setting it after init has no effect, and no broadcast
		// is sent when it is absent.
		readSystemPropery();
		if ( language != null ) {
			project.distributeMessage(new ActionMessage(ACTION_LANGUAGE_CHANGED, container, language));
		}
	}
	private void readSystemPropery() {
		String startLanguage = System.getProperty(SYSTEM_PROPERTY_KEY_START_LANGUAGE);
		if ( null != startLanguage ) {
			language = startLanguage;
		}
	}
	public String getCurrent() {
		return language;
	}
	public void setCurrent(String language) {
		// Null is ignored and an equal code changes nothing: with "de" stored, setCurrent("de")
		// does nothing, while setCurrent("en") stores "en" and broadcasts it. While project is
		// null the value is stored without a broadcast.
		if ( ( this.language == null && language != null )||( this.language != null && language != null && !this.language.equals(language) ) ) {
			this.language = language;
			if ( project != null ) {
				project.distributeMessage(new ActionMessage(ACTION_LANGUAGE_CHANGED, container, language));
			}
		}
	}
	@Override
	public String getScopeName() {
		return "language";
	}
	@Override
	public String getXsdFileName() {
		return "i18n";
	}
}
