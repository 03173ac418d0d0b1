package de.zendemex.mtsdk.mtos.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Helper class to enqueue jobs to an internal thread that do work.
 * For that provide a JobProcessor that processes the job
 *
 * The special think of reentrant jobs is that a thread can call the invokeAndWait
 * (and invokeNowAndWaitOrLater) method from the worker thread from within the work thread without being blocked,
 * as the method detect it is called in the work thread and instead will start the job directly.
 * This way a re enter of the job sequencer is not blocking the quere.
 *
 */
public class ReentrantJobSequencer<JOB_CLASS> {
    private AtomicReference<BlockingQueue<JobDelegator>> jobQueue = new AtomicReference<BlockingQueue<JobDelegator>>();
    /**
     * Counts jobs that are queued or running, including the one executing now. Only runJobNow
     * decrements it.
     */
    private AtomicInteger pendantJobs = new AtomicInteger(0);
    private Thread thread = null;
    private final String name;
    private volatile boolean running = true;

    /**
     * Held while any job executes, so jobs never overlap even when they run in a caller thread.
     * The queue only fixes their order.
     */
    private final ReentrantLock jobLock = new ReentrantLock();
    private final Condition noJobPending = jobLock.newCondition();

    private JobProcessor<JOB_CLASS> processor;

    public ReentrantJobSequencer(JobProcessor<JOB_CLASS> processor, String name) {
        this.processor = processor;
        this.name = name;
    }

    /**
     * Runs the job in the calling thread after all previously queued jobs
     * and blocks until it is done.
     * @param job
     */
    public final void invokeAndWait(final JOB_CLASS job) {
        enqueue(job, true, false, true);
    }

    /**
     * Runs the job at once if nothing is pending, or nested when called from inside a job and
     * allowReentrant is set. Otherwise it queues the job for the worker thread and returns without
     * waiting.
     */
    public final void invokeNowAndWaitOrLater(final JOB_CLASS job, boolean allowReentrant) {
        enqueue(job, true, true, allowReentrant);
    }

    private void enqueue(final JOB_CLASS job, boolean allowSync, boolean allowAsync, boolean allowReentrant) {
        // The count is incremented atomically, so only the caller that moves it up from 0 runs
        // straight away.
        boolean areOtherJobsPendant = this.pendantJobs.getAndIncrement() != 0;
        // A thread holding jobLock is inside a job. Queuing there would make it wait behind
        // itself, so the job nests directly instead.
        if (allowSync && (!areOtherJobsPendant || (allowReentrant && jobLock.isHeldByCurrentThread()))) {
            runJobNow(job);
        } else if (allowAsync) {
            enqueueJob(new JobDelegator() {
                public void delegateAndWait() {
                    try {
                        // Exceptions are only printed, so the worker thread keeps taking jobs.
                        runJobNow(job);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The worker takes this placeholder in queue order and then blocks until done(). So no
            // later queued job starts before this one finishes in the caller thread.
            SyncJobDelegtor jobDelegator = new SyncJobDelegtor();
            enqueueJob(jobDelegator);
            jobDelegator.awaitStart();
            try {
                runJobNow(job);
            } finally {
                // Runs even when the job throws; otherwise the worker stays blocked for good.
                jobDelegator.done();
            }
        }
    }

    /**
     * Handshake between worker and caller. State 0 means queued, 1 means the worker reached it, 2
     * means the caller finished. Interrupts are swallowed and the wait goes on.
     */
    private class SyncJobDelegtor implements JobDelegator {
        volatile int state = 0;

        public void delegateAndWait() {
            incState(); //go to state 1
            this.awaitState(2); //wait until we got at state 2
        }

        public void awaitStart() {
            this.awaitState(1); // tell we started
        }

        public void done() {
            this.incState();
        }

        synchronized private void incState() {
            state++;
            this.notifyAll();
        }

        synchronized private void awaitState(int minState) {
            while (state < minState) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    private void enqueueJob(JobDelegator job) {
        boolean startThread = false;
        // Queue and worker are created lazily on the first queued job. Only the thread that wins
        // the compareAndSet creates and starts the worker.
        if (jobQueue.get() == null) {
            if (jobQueue.compareAndSet(null, new LinkedBlockingQueue<JobDelegator>())) {
                this.thread = new Worker(name);
                // Daemon, so a sequencer that is still running does not keep the JVM alive.
                this.thread.setDaemon(true);
                startThread = true;
            }
        }
        jobQueue.get().add(job);
        if (startThread) {
            this.thread.start();
        }
    }

    private void runJobNow(JOB_CLASS job) {
        this.jobLock.lock();
        try {
            processor.exec(job);
        } finally {
            // signalAll needs jobLock to be held, so it comes before the unlock.
            if (pendantJobs.decrementAndGet() == 0) {
                this.noJobPending.signalAll();
            }
            jobLock.unlock();
        }
    }

    private class Worker extends Thread {
        public void run() {
            while (running) {
                JobDelegator jobDelegator;
                try {
                    jobDelegator = jobQueue.get().take();
                } catch (InterruptedException e) {
                    if (!running) {
                        return;
                    }
                    continue;
                }

                jobDelegator.delegateAndWait();
            }
        }

        public Worker(String name) {
            super(name);
        }
    }

    /**
     * Stops the processing of jobs
     */
    public void dispose() {
        // Jobs still in the queue are not run after this. A job the worker has already taken runs
        // to the end first.
        running = false;
        if (this.thread != null) {
            this.thread.interrupt();
        }
    }

    /**
     * Wait until the queue got empty in another thread than the worker thread
     */
    public void waitTillJobQueueEmpty() {
        // Must not be called from inside a job. That job is itself counted as pending, so the
        // count cannot reach 0 while this waits.
        jobLock.lock();
        try {
            while (this.pendantJobs.get() > 0) {
                try {
                    this.noJobPending.await();
                } catch (InterruptedException ignore) {
                }
            }
        } finally {
            this.jobLock.unlock();
        }
    }

    interface JobDelegator {
        void delegateAndWait();
    }
}
