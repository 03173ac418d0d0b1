package de.zendemex.mtsdk.mtos.util;

/**Class for monitoring the renderers frame rate and for estimating rendering times of frames.
 * 
 *
 */
public class FrameRateMonitor {
    
    private static final double NANOS_PER_SECOND = 1000.0*1000.0*1000.0;

    
    
    private double average;
    private long previousNanos;
    private long[] previousDurationNanos;
    private long frameCount;
    
    
    /**
     * nbOfAverages must be positive, because takeTime takes a modulo by it. Every slot starts at
     * the expected duration, e.g. 60 fps gives about 16,666,666 ns, so averageFps starts at the
     * given rate.
     */
    public FrameRateMonitor(int nbOfAverages, int fpsToInitializeStartAvarage) {
        this.average = 0;
        this.previousNanos = 0;
        this.frameCount = 0;
        
        average = NANOS_PER_SECOND / fpsToInitializeStartAvarage;
        previousDurationNanos = new long[nbOfAverages];
        for (int index = 0; index < previousDurationNanos.length; index++) {
            previousDurationNanos[index] = (long)average;
        }
    }
    
    
    /**Takes the "time" (the actual System time).
     */
    public void takeTime() {
        long currentNanoTime = System.nanoTime();
        // The first call only records the reference time; durations start with the second call.
        if (0 != frameCount) {
            long currentDuration = currentNanoTime - previousNanos;
            // Slots are overwritten cyclically, starting at slot 1, because frameCount is 1 when
            // the first duration is taken.
            int index = (int)(frameCount % previousDurationNanos.length);
            // Swaps the oldest sample's share for the new one. The long division truncates, so a 5
            // ns change over 10 slots adds 0.
            average += (currentDuration - previousDurationNanos[index]) / previousDurationNanos.length;
            previousDurationNanos[index] = currentDuration;
        }
        previousNanos = currentNanoTime;
        frameCount++;
    }
    
    
    /**Provides the average time, a frame is on screen - that is the duration
     * between the calls to {@link #takeTime()}. The average is taken over the
     * number of frames passed to the constructor.
     * @return average duration of a frame in nano seconds
     */
    public double averageFrameDurationNanos(){
        return average;
    }
    
    
    /**Gives the number of total frames that have been registered by {@link #takeTime()}
     * @return
     */
    public long getFrameCount(){
       return frameCount;
    }
    
    
    /**Provides the average FPS over the time {@link #takeTime()} has been called.
     * The average frame count is regarded as a "smoothing average" and depends on
     * factor passed to the constructor (see {@link #getNumberOfAveragingFrames()}).
     * @return average frame rate in frames per second
     */
    public double averageFps(){
        return NANOS_PER_SECOND / average;
    }
    
    
    /**Provides the nb of frames this instance will average when providing an average
     * fps. Note that the average will be initialized with the value passed to
     * constructor and will "converge" to the actual fps after many frames have 
     * passed.
     * @return
     */
    public double getNumberOfAveragingFrames() {
        return previousDurationNanos.length;
    }
}
