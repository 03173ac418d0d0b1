package de.zendemex.mtsdk.mtxml.javabinding;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;

/**
 * XmlParser delegate which allows to plug new types of MtProjects into the
 * parser/marshaller architecture.
 * 
 * 
 * @param <MTOBJECT>
 *            the object to instantiate
 */
public interface MtObjectFactory<MTOBJECT extends MtObject> {

	/**
	 * @return the object class this factory creates (generics information)
	 */
	public Class<? extends MTOBJECT> getMtObjectClass();
	
	/**
	 * Creates a new MtObject instance.
	 * 
	 * @return a new instance of class MTOBJECT
	 */
	public MTOBJECT createMtObjectInstance();

}
