/*
 * Runs registered clients one at a time, in round robin, as lowest-priority tasks on the CPU
 * execution service. runMaintenanceJobs, called per canvas frame, starts the next client when none
 * is pending and the number of frames since the last busy frame is a multiple of currentFrames.
 * nextClient is shared between the frame thread and the pool task and doubles as the busy flag; it
 * is cleared when the task finishes or the client is removed.
 */
package de.zendemex.mtsdk.mtos.service;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.SimpleTask;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.service.MtProjectService;

import java.util.ArrayList;

public class MaintenanceService implements MtProjectService {

    /**
     * Frame budget spread across clients: with 3 clients updateFrames sets currentFrames to 3, and
     * above 10 clients it is clamped to 1.
     */
    private static final int MAINTENANCE_FRAMES = 10;
    private MtProject project;
    private volatile ArrayList<MaintenanceClient> clients;
    private int nextClientPointer = 0;
    private volatile MaintenanceClient nextClient;
    private SimpleTask maintenanceTask;
    private int lastBusyFrame = 0;
    private int currentFrames = MAINTENANCE_FRAMES;

    public void init(MtProject project) {
        this.project = project;

        clients = new ArrayList<MaintenanceClient>();
        maintenanceTask = new SimpleTask() {

            @Override
            public void run(ThreadPoolPriorityExecutionService runningExecution) {
                MaintenanceClient c = nextClient;
                if (c != null) {
                    c.run(MaintenanceService.this.project);
                    synchronized (MaintenanceService.this) {
                        // Clears the slot only if it still holds the client that just ran.
                        if (nextClient == c) {
                            nextClient = null;
                        }
                    }
                }
            }

            @Override
            public String toString() {
                return "Project's Maintenance task";
            };
        };
    }

    public void runMaintenanceJobs(MtCanvas canvas) {
        if (nextClient == null) {
            // lastBusyFrame restarts the countdown from the last frame on which a task was still
            // pending.
            if ((canvas.getFrameCount() - lastBusyFrame) % currentFrames == 0) {
                startNextClientTask();
            }
        } else {
            lastBusyFrame = canvas.getFrameCount();
        }
    }

    private void startNextClientTask() {
        if (size() == 0) {
            return;
        }
        nextClientPointer++;
        // Wraps to 0 past the end, so with 3 clients the pointer cycles 1, 2, 0.
        if (nextClientPointer >= size()) {
            nextClientPointer = 0;
        }

        synchronized (this) {
            nextClient = clients.get(nextClientPointer);
        }
        GlobalExecutionServiceProvider.getInstance().getCPUExecutionService().enqueue(Priority.LOWEST, maintenanceTask);
    }

    public void add(MaintenanceClient client) {
        nextClientPointer = clients.size();
        clients.add(client);
        updateFrames();
    }

    public void remove(MaintenanceClient client) {
        clients.remove(client);
        synchronized (this) {
            if (nextClient == client) {
                nextClient = null;
            }
        }
        updateFrames();
    }

    public int size() {
        return clients.size();
    }

    private void updateFrames() {
        currentFrames = size() == 0 ? MAINTENANCE_FRAMES : Math.max(1, MAINTENANCE_FRAMES / size());
    }
}
