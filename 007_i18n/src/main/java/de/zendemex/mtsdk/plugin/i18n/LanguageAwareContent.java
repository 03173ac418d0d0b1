/*
 * Switches a container's content between translations. LanguageAwareType children are grouped by
 * concrete class, and each group holds one default entry for language "*" and one entry per
 * language code. On attach it subscribes to ACTION_LANGUAGE_CHANGED from the container named by
 * source, or from the project when source is empty, then looks up that Language's current code and
 * applies it. Later messages call setLanguage with the new code. For each group, the entry for
 * that code is applied, or the default when there is none.
 */
package de.zendemex.mtsdk.plugin.i18n;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.actions.ActionMessageReceiver;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;

import java.util.HashMap;
import java.util.logging.Logger;

public class LanguageAwareContent extends MtAttributeObjectBase implements MtIdTranslationAware, MtAcceptsUriEditor, ActionMessageReceiver, MtExtension, MtGenericAttributeObject {
	private static final Logger log = Logger.getLogger(LanguageAwareContent.class.getName());

	/**
	 * Empty means the project's own Language is followed instead of a container's.
	 */
	private String source = "";
	/**
	 * Last applied language code, which setLanguage compares against to skip repeated work.
	 */
	private String language;
	
	public void addLanguageAwareType(LanguageAwareType type) {
		addAttributeObject(type);

		// Grouping is by exact runtime class, so two subclasses of one translation type form
		// separate groups.
		Class<? extends LanguageAwareType> typeClass = type.getClass();

		if ( objects != null ) {
			for (int i = 0; i < objects.length; i++) {
				if ( objects[i].typeClass.equals(typeClass) ) {
					// An existing group is reused, and the method returns here without reapplying
					// the language, even when attached.
					addObject(objects[i], type);
					return;
				}
			}
		}
		// When there is no group for this class yet, the array grows by one and the old entries
		// are copied, so two groups become three with the new one last.
		TypeMapping[] newObjects = new TypeMapping[ objects != null ? objects.length + 1 : 1];

		if ( objects != null ) {
			System.arraycopy(objects, 0, newObjects, 0, objects.length);
		}

		newObjects[newObjects.length-1] = new TypeMapping();
		newObjects[newObjects.length-1].typeClass = typeClass;
		addObject(newObjects[newObjects.length-1], type);
		objects = newObjects;
		
		if ( isAttached() ) {
			setCurrentLanguage();
		}
	}
	
	public void removeLanguageAwareType(LanguageAwareType type) {
		removeAttributeObject(type);
		if ( objects != null ) {
			for (TypeMapping typeMapping : objects) {
				if ( typeMapping.defaultObject == type ) {
					typeMapping.defaultObject = null;
				}
				// Removes one map entry that points to this object; the group itself stays, even
				// if it becomes empty.
				typeMapping.objectsByLanguage.values().remove(type);
			}
		}
	}
	
	public LanguageAwareType[] getLanguageAwareTypes() {
		return getAttributeObjects(LanguageAwareType.class);
	}

	private void addObject(TypeMapping typeMapping, LanguageAwareType object) {
		// A language of "*" marks the fallback, and any other code replaces an earlier entry for
		// that same code in the group's map.
		if ( "*".equals(object.getLanguage()) ) {
			typeMapping.defaultObject = object;
		} else {
			typeMapping.objectsByLanguage.put(object.getLanguage(), object);
		}
	}

	@Override
	public void onAttach(MtProject project) {
		super.onAttach(project);
		this.project = project;
		// The subscription is keyed by source as it is at this moment, so changing source after
		// attach does not move it.
		project.registerReceiver(this, new ActionMessage[] { new ActionMessage(Language.ACTION_LANGUAGE_CHANGED, source) });
		setCurrentLanguage();
	}
	private void setCurrentLanguage() {
		Language l = null;
		// A non-empty source must name a container that carries a Language; otherwise an error is
		// logged and nothing is applied.
		if (source != null && !"".equals(source)) {
			MtContainer c = ContainerUtils.findContainerById(project, source);
			if ( c != null ) {
				l = c.getMtUniqueGenericAttributeObject(Language.class);
			}
			if ( null == l ) {
				log.severe("Unable to automatically initialize content, could not find language attribute of source: " + source);
				return;
			}
		} else {
			if ( null != project ) {
				l = project.getMtUniqueGenericAttributeObject(Language.class);
			}
			if ( null == l ) {
				log.severe("Unable to automatically initialize content, could not find language attribute of project.");
				return;
			}
		}

		// Clearing the stored code makes setLanguage apply again even when nothing changed: with
		// "en" stored and the Language also at "en", the translations are still pushed to the
		// container.
		language = "";
		setLanguage(l.getCurrent());
	}
	@Override
	public void translateIds(MtIdTranslator idTranslator) {
		if ( source != null ) {
			source = idTranslator.getTranslatedId(source);
		}
	}
	@Override
	public void onDetach(MtProject project) {
		super.onDetach(project);
		project.unregisterReceiver(this);
	}
	@Override
	public void handleMessage(ActionMessage msg) {
		// The message hint is taken as the new language code.
		setLanguage(msg.getHint());
	}
	@Override
	public void acceptMediaURIEditor(MtURIEditor editor) {
	}
	private void setLanguage(String language) {
		// Only a non-null code equal to the last one is skipped; a null code is looked up like any
		// other.
		if ( language != null && language.equals(this.language) ) return;
		
		if ( objects != null ) {
			for (TypeMapping typeMapping : objects) {
				// A group with no entry for this code and no default leaves the container
				// untouched.
				LanguageAwareType languageObject = typeMapping.objectsByLanguage.get(language);
				if ( languageObject != null ) {
					languageObject.apply(container);
				} else if ( typeMapping.defaultObject != null ) {
					typeMapping.defaultObject.apply(container);
				}
			}
		}
		
		this.language = language;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	@Override
	public String getXsdFileName() {
		return "i18n";
	}
	
	/**
	 * Translation groups, one per class; this stays null until the first addLanguageAwareType.
	 */
	private TypeMapping[] objects;

	/**
	 * The initial map capacity of 4 only sizes the table and does not limit the number of
	 * languages.
	 */
	private static class TypeMapping {
		Class<? extends LanguageAwareType> typeClass;
		LanguageAwareType defaultObject;
		HashMap<String, LanguageAwareType> objectsByLanguage = new HashMap<String, LanguageAwareType>(4);
	}
}
