package de.zendemex.mtsdk.mtxml;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;

/**
 * This interface is defining that a sub-class of {@link MtObject} is actually holding an {@link IMtXmlGenerator}.
 */
public interface GeneratorExtensionCarrier<MTOBJECT extends MtObject> {

	/**
	 * Returns the generator used to write instances of this MtObject type.
	 */
	IMtXmlGenerator<MTOBJECT> getParserExtension();

}
