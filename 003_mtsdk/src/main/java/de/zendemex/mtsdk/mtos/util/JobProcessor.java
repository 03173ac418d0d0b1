package de.zendemex.mtsdk.mtos.util;

/**
 * A simple functor that processes jobs.
 * @param <JOB_CLASS> The type of jobs to process.
 */
public interface JobProcessor<JOB_CLASS> {

    /**
     * Evaluate the functor for job.
     * @param job the job to process.
     */
    public void exec(JOB_CLASS job);

}
