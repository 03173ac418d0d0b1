/*
 * Holds one translated value and a reference to the container property it targets. apply resolves
 * the reference with ContainerRefUtils and hands the value to that property's setter. When
 * translateAsUri is set, a media URI editor may first rewrite the value as a URI.
 */
package de.zendemex.mtsdk.plugin.i18n;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.core.util.ContainerRefUtils;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

public class PropertyData extends MtAttributeObjectBase implements MtExtension , MtGenericAttributeObject, MtAcceptsUriEditor{
	private static final Logger log = Logger.getLogger(PropertyData.class.getName());

	private String value;
	private String ref;
	private boolean translateAsUri = false;

	public PropertyData() {

	}

	void apply(MtContainer container) {
		// The reference is resolved again on each call, against whichever container is passed in.
		ContainerRefUtils.ContainerRef containerRef = ContainerRefUtils.findRef(container, ref);
		containerRef.invokeSet(value);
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
	public String getRef() {
		return ref;
	}
	public void setRef(String ref) {
		this.ref = ref;
	}
	public boolean isTranslateAsUri() {
		return translateAsUri;
	}
	public void setTranslateAsUri(boolean translateAsUri) {
		this.translateAsUri = translateAsUri;
	}
	@Override
	public void acceptMediaURIEditor(MtURIEditor editor) {
		// Values not flagged as URIs are left alone; if parsing fails the value stays unchanged
		// and only an error is logged.
		if ( translateAsUri) {
			try {
				value = editor.editURI(new URI(value)).toString();
			} catch (URISyntaxException e) {
				log.severe("Could not translate URI \""+value+"\": " + e.getMessage());
			}
		}
	}

}
