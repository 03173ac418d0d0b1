/*
 * Runs queued input jobs and periodic finger and marker position updates in one of three ways,
 * depending on the simulator parameters: at once, on the caller's thread during triggerNewRun, or
 * on a worker thread. With deferral on, runJob only queues a job. Each run drains the queue and
 * then calls the provider's update on every Nth run. The worker sleeps until triggerNewRun sets
 * needsNewRun and notifies it, and dispose ends its loop.
 */
package de.zendemex.mtsdk.input.mouse;

import java.util.concurrent.ConcurrentLinkedQueue;

class InputSimulatorJobExecutor {

    private final MTProjectGUIMouseInputProvider mtProjectGUIMouseInputProvider;

    /**
     * Created only when deferral is on and parallel execution is requested; otherwise it is null,
     * and the executor itself serves as the lock.
     */
    private final Thread executionThread = DEFER_INPUT && InputSimulatorParameters.EXECUTE_PARALLEL_TO_DRAWING ? new SimulatorExecutor("InputSimulatorExecutor") : null;

    /**
     * Null when deferral is off, since runJob then runs each job at once.
     */
    private final ConcurrentLinkedQueue<Job> inputTasks = DEFER_INPUT ? new ConcurrentLinkedQueue<Job>() : null;

    private volatile boolean disposed = false;

    private volatile boolean needsNewRun = true;

    private int executionCounter = 0;

    /**
     * Static, so it is set at class load, before the instance fields above that read it; a period
     * of 0 turns deferral off.
     */
    static final boolean DEFER_INPUT = InputSimulatorParameters.INPUT_UPDATE_PERIODE_IN_FRAMES > 0;

    public InputSimulatorJobExecutor(final MTProjectGUIMouseInputProvider mtProjectGUIMouseInputProvider) {
        this.mtProjectGUIMouseInputProvider = mtProjectGUIMouseInputProvider;
        if (this.executionThread != null) {
            this.executionThread.start();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        this.dispose();
        super.finalize();
    }

    static abstract class Job implements Runnable {
    };

    private void handlePendingTasks() {
        Job task;
        while ((task = this.inputTasks.poll()) != null) {
            task.run();
        }
    }

    public void runJob(final Job job) {
        if (DEFER_INPUT) {
            this.inputTasks.add(job);
        } else {
            job.run();
        }
    }

    public void dispose() {
        if (!this.disposed) {
            this.disposed = true;
            this.triggerNewRun();
        }
    }

    public Object getLockObject() {
        // Callers can synchronize on this object to keep out of a run, because the worker holds
        // this same monitor while it executes jobs.
        return this.executionThread != null ? this.executionThread : this;
    }

    public void triggerNewRun() {
        if (this.executionThread != null) {
            // The flag is set under the monitor so the wakeup is not lost: the worker tests it in
            // a loop while holding the same lock.
            synchronized (this.executionThread) {
                this.needsNewRun = true;
                this.executionThread.notify();
            }
        } else {
            if (DEFER_INPUT) {
                this.executeJobs();
            }
        }
    }

    private void executeJobs() {
        this.handlePendingTasks();
        // This only runs with deferral on, so the period is above zero. With period 3, counter
        // values 0, 3 and 6 update positions, so the first run always updates, while pending jobs
        // are drained on every run.
        if (this.executionCounter++ % InputSimulatorParameters.INPUT_UPDATE_PERIODE_IN_FRAMES == 0) {
            this.mtProjectGUIMouseInputProvider.updateFingerAndMarkerPositions();
        }
    }

    private final class SimulatorExecutor extends Thread {

        private SimulatorExecutor(final String name) {
            super(name);
        }

        @Override
        public void run() {
            // When dispose sets the flag and notifies, the inner wait loop exits and this check
            // ends the thread without another run.
            while (!InputSimulatorJobExecutor.this.disposed) {
                synchronized (this) {
                    InputSimulatorJobExecutor.this.executeJobs();
                    InputSimulatorJobExecutor.this.needsNewRun = false;
                    while (!InputSimulatorJobExecutor.this.needsNewRun) {
                        try {
                            // An interrupt does not end the wait; only needsNewRun does.
                            this.wait();
                        } catch (final InterruptedException e) {
                        }
                    }
                }
            }
        }
    }
}
