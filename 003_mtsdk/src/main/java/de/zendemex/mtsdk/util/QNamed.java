package de.zendemex.mtsdk.util;

/**
 * Interface for providing {@link QName}s.
 */
public interface QNamed
{
	/**
	 * The returned QName is used directly as a QNameMap key.
	 */
	QName getQName();
}
