/*
 * Project-scoped service; init receives the owning project.
 */
package de.zendemex.mtsdk.core.service;

import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

public interface MtProjectService {
	void init(MtProject project);
}
