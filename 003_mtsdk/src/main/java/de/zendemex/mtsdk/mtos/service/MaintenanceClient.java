/*
 * Callback for one piece of background upkeep, run with the project.
 */
package de.zendemex.mtsdk.mtos.service;

import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

public interface MaintenanceClient {
    public void run(MtProject project);
}
