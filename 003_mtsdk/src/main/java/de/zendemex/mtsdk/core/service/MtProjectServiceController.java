/*
 * Looks up a project service by its class, returning it typed as that class.
 */
package de.zendemex.mtsdk.core.service;

public interface MtProjectServiceController {
	<SERVICE extends MtProjectService> SERVICE getService(Class<SERVICE> cls);
}
