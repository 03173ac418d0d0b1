/*
 * Keeps the list of a project's marker containers and, for each one that is not a clone, registers
 * a maintenance client that calls createPreCopyIfNecessary on it in the background. init needs the
 * MaintenanceService to be available from the project. The map from container to client lets
 * remove unregister exactly the client that add created.
 */
package de.zendemex.mtsdk.mtos.service;

import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.service.MtProjectService;
import de.zendemex.mtsdk.mtos.MarkerContainer;

import java.util.ArrayList;
import java.util.HashMap;

public class MarkerController implements MtProjectService {
    private ArrayList<MarkerContainer> markerContainers;
    private MaintenanceService maintenanceService;

    private HashMap<MarkerContainer, MaintenanceClient> containerToMaintainer;

    @Override
    public void init(MtProject project) {
        markerContainers = new ArrayList<MarkerContainer>();
        maintenanceService = project.getService(MaintenanceService.class);
        containerToMaintainer = new HashMap<MarkerContainer, MaintenanceClient>();
    }

    public void add(final MarkerContainer markerContainer) {
        markerContainers.add(markerContainer);

        if (!markerContainer.isClone()) {
            MaintenanceClient maintenanceClient = new MaintenanceClient() {
                @Override
                public void run(MtProject project) {
                    markerContainer.createPreCopyIfNecessary();
                }
            };
            containerToMaintainer.put(markerContainer, maintenanceClient);
            maintenanceService.add(maintenanceClient);
        }

        if (markerContainer.isActive()) {
            addActive(markerContainer);
        }
    }

    public void remove(final MarkerContainer markerContainer) {
        MaintenanceClient client = containerToMaintainer.remove(markerContainer);
        if (client != null) {
            maintenanceService.remove(client);
        }
        // The counter is changed using isActive at add and remove time, so it stays balanced only
        // if a container's active state is the same at both calls.
        if (markerContainer.isActive()) {
            removeActive(markerContainer);
        }
        markerContainers.remove(markerContainer);
    }

    public int size() {
        return markerContainers.size();
    }

    /**
     * Counts the containers that were active when added; getActiveCloneCount returns this value.
     */
    int activeMarkerCounter = 0;

    private void addActive(MarkerContainer markerContainer){
        activeMarkerCounter++;
    }

    private void removeActive(MarkerContainer markerContainer){
        activeMarkerCounter--;
    }

    public int getActiveCloneCount() {
        return activeMarkerCounter;
    }
}
