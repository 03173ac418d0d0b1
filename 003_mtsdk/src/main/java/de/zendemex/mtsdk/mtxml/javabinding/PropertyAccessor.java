package de.zendemex.mtsdk.mtxml.javabinding;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.defaults.DefaultValue;

/**
 * Used for getting and setting properties of the MtOS object
 * binding their values to XML sections. Instances of implementations of this
 * interface are provided via {@link PropertyAccessorFactory} instances.
 */
public interface PropertyAccessor {

	/**
	 * Set the property represented by this accessor on javaObject from the
	 * contents of strValue.
	 * 
	 * @param javaObject
	 *            the object to set the property on.
	 * @param strValue
	 *            the value as stored in the XML
	 */
	public abstract void setValueByString(MtObject javaObject, String strValue);

	/**
	 * Get the value of the property from javaObject as a string.
	 * 
	 * @param javaObject
	 *            the object from which to read the property
	 * @return the value of the property as set on javaObject, or null if it is
	 *         not set
	 */
	public abstract String getValueStringOrNullIfNotSet(MtObject javaObject);

	/**
	 * Get the value of the property from javaObject as a string, or null if
	 * the value is the default or not set.
	 * 
	 * @param javaObject
	 *            the object from which to read the property
	 * @return the value of the property as set on javaObject, or null if the
	 *         value is equal to the default value or not set.
	 */
	public abstract String getValueStringOrNullIfDefaultOrNotSet(MtObject javaObject);

	/**
	 * @param defaultValue
	 *            the defaultValue of the elemntype/attribute to which this
	 *            PropertyAccessor is finally assigned.
	 */
	public abstract void setDefaultValue(DefaultValue defaultValue);

}
