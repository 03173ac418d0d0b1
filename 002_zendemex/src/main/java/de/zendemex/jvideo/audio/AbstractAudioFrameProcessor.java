package de.zendemex.jvideo.audio;

import de.zendemex.clock.Clock;
import de.zendemex.clock.PausableIntervalClock;
import de.zendemex.jvideo.AudioBuffer;
import de.zendemex.jvideo.AudioBufferCarrier;
import de.zendemex.jvideo.AudioFrameProcessor;
import de.zendemex.jvideo.AudioStream;
import de.zendemex.jvideo.MediaPlayer;
import de.zendemex.jvideo.util.BlockingRecyclePool;
import de.zendemex.jvideo.util.Disposable;
import de.zendemex.jvideo.util.Disposer;
import de.zendemex.jvideo.util.InstanceFactory;
import de.zendemex.jvideo.util.RecyclePool;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract base class for audio frame processors that play the audio data on an internal AudioWorker thread.
 * 
 * @see AudioWorker
 * 
 */
public abstract class AbstractAudioFrameProcessor implements AudioFrameProcessor {

    /**
     * Shared by all instances of this class, and by its subclasses through the class-name lookup.
     */
    private static final Logger log = Logger.getLogger(AbstractAudioFrameProcessor.class.getCanonicalName());
    
    /**
     * Default capacity for the carrier pool, and so the maximum number of carriers that can be
     * queued or in use at once.
     */
    protected static final int DEFAULT_MAXIMAL_AUDIO_BUFFER_NUMBER = 512;

    // some system properties for adjustments
    private static final boolean JVIDEO_AV_SYNC_TO_AUDIO_CLOCK = System.getProperty("JVIDEO_AV_SYNC_TO_AUDIO_CLOCK", "true").equals("true");
    private static final boolean JVIDEO_AV_SYNC = true;
    private static final boolean JVIDEO_AV_SYNC_SKIP_INITIAL = true;
    /**
     * Read once when the class loads; any value other than "true" turns off sample-count
     * resampling in the worker loop.
     */
    private static final boolean JVIDEO_AV_SYNC_RESAMPLING = System.getProperty("JVIDEO_AV_SYNC_RESAMPLING", "true").equals("true");

    private volatile BlockingRecyclePool<MyAudioBufferCarrier> audioBufferPool;

    /**
     * Pooled carrier for one audio buffer. getFreeAudioBufferCarrier attaches the pool item, and
     * handleNewData or free must later hand that item back.
     */
    public class MyAudioBufferCarrier implements AudioBufferCarrier, Disposable {

        /**
         * Replaced each time the carrier is taken from the pool, so free and handleNewData only
         * work on a carrier obtained from getFreeAudioBufferCarrier.
         */
        private RecyclePool.SparePoolItem<MyAudioBufferCarrier> poolItem;

        /**
         * @return the poolItem
         */
        private RecyclePool.SparePoolItem<MyAudioBufferCarrier> getPoolItem() {
            return poolItem;
        }

        /**
         * @param poolItem the poolItem to set
         */
        private MyAudioBufferCarrier setPoolItem(RecyclePool.SparePoolItem<MyAudioBufferCarrier> poolItem) {
            this.poolItem = poolItem;
            return this;
        }
        private AudioBuffer audioBuffer = null;

        // there is no check that the user has actually set a position, duration value for the audio buffer
        private long posMicros = -1;
        private long durationMicros = -1;

        /**
         * offer queues the carrier for the worker before subscribers are told. Once stopped, the
         * data goes straight back to the spares so producers do not drain the pool while nothing
         * consumes it.
         */
        public void handleNewData() {
            if (!stopped) {
                getPoolItem().offer();
                onDataAvailable(this);
            } else {
                getPoolItem().layBackAsSpare();
            }
        }

        public AudioBuffer getAudioBuffer() {
            return audioBuffer;
        }

        public void setAudioBuffer(AudioBuffer audioBuffer) {
            this.audioBuffer = audioBuffer;
        }

        public void setPosMicros(long posMicros) {
            this.posMicros = posMicros;
        }

        public long getPosMicros() {
            return posMicros;
        }

        public long getDurationMicros() {
            return durationMicros;
        }

        public void setDurationMicros(long durationMicros) {
            this.durationMicros = durationMicros;
        }

        /**
         * Disposes only the wrapped buffer; the carrier itself stays in the pool.
         */
        public void dispose() {
            if (audioBuffer instanceof Disposable) {
                ((Disposable) audioBuffer).dispose();
            }
        }

        /**
         * Returns the carrier to the spares without queuing its data for playback.
         */
        public void free() {
            getPoolItem().layBackAsSpare();
        }
    }
    

    private final AudioWorker audioWorker = new AudioWorker();
  
    /**
     * Read without a lock by update and getFreeAudioBufferCarrier on producer threads.
     */
    private volatile boolean disposed = false;
    // if the audio frame processor is paused or stopped
    private boolean paused = true;

    /**
     * Static, so every backend call from every processor instance is serialized on one monitor.
     * The worker's writable-wait also waits on it.
     */
    private static final Object AUDIO_LOCK = new Object();
    /** volatile boolean if audio playback is stopped */
    volatile boolean stopped = false;
  
    /**
     * Null while paused or stopped; play creates a fresh thread.
     */
    private AudioThread audioThread = null;

    private AudioStream audioStream;
    
    public AbstractAudioFrameProcessor(int maximalAudioBufferNumber) {
        this.audioBufferPool = new BlockingRecyclePool<MyAudioBufferCarrier>(maximalAudioBufferNumber, new InstanceFactory<MyAudioBufferCarrier>() {

            public MyAudioBufferCarrier newInstance() {
                return new MyAudioBufferCarrier();
            }
        });
    }
  
    /** waits until the given canceled audio thread has ended, unless called on that thread */
    private void joinAudioThread(AudioThread thread) {
        boolean interrupted = false;
        while (thread != Thread.currentThread() && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /** private method to internally start the audio thread */
    private synchronized void startAudioThread() {
        // A finished Thread cannot be restarted, so a dead one is dropped and replaced.
        if (audioThread != null && !audioThread.isAlive()) {
            audioThread = null;
        }
        if (audioThread == null) {
            audioThread = new AudioThread(audioWorker);
            audioThread.setPriority(Thread.MAX_PRIORITY);
            audioThread.start();
            // Needs audioStream, so init must run before the first play.
            audioThread.setName("audio frame processor : " + audioStream.getMedia().getName());
        }
    }
  
    /**
     * Initializes the audio frame processor with an {@link AudioStream}.
     * 
     * Disposes the previous state if another audio stream was set before.
     * 
     * Does nothing if already set audio stream is equal to given one.
     * 
     * Gives hint for initializing the {@link #onInit(AudioStream)} method.
     * 
     * Does sets internal {@link #audioWorker}
     * 
     * @see #onInit(AudioStream)
     * 
     * @param audioStream the {@link AudioStream} object to be consumed by the audio frame processor
     * @return false if initialization failed.
     */
    public final boolean init(AudioStream audioStream) {
        // Identity check: the same instance returns true without calling onInit again.
        if (this.audioStream == audioStream) {
            return true;
        }
        if (this.audioStream != null) {
            // dispose leaves the flag set; clearing it lets this instance serve the new stream.
            dispose();
            disposed = false;
        }
        // onInit runs while the field still holds the previous stream. The worker is initialized
        // even when onInit returns false.
        boolean ret = onInit(audioStream);
        this.audioStream = audioStream;
        // Reads media, player and clock from the stream; the stream's media must have a player.
        audioWorker.init(audioStream);
        return ret;
    }

    /**
     * Calls {@link AudioWorker#notifyAll()} in <code>synchronized ({@link #audioWorker}) </code>
     * environment.
     * 
     * @see AudioFrameProcessor#update()
     * @see #update(long)
     */
    public void update() {
        if (disposed || audioStream == null) {
            return;
        }
        // activate audio worker if new data is in the queue
        synchronized (this.audioWorker) {
            // Wakes the worker if it is waiting on its own monitor for the clock to catch up.
            this.audioWorker.notifyAll();
        }
    }
    
    public void update(long streamDelayMillis) {
        if (disposed || audioStream == null) {
            return;
        }
        // Milliseconds here, stored as microseconds and subtracted from the clock in the sync
        // calculation.
        audioWorker.setStreamDelay(streamDelayMillis);
        // activate audio worker if new data is in the queue
        synchronized (this.audioWorker) {
            this.audioWorker.notifyAll();
        }
    }

    /**
     * Acts only from the paused state and clears stopped. The worker starts before onPlay.
     */
    public synchronized void play() {
        if (paused && !disposed) {
            paused = false;
            stopped = false;
            startAudioThread();
            synchronized (AUDIO_LOCK) {
                onPlay();
            }
        }
    }

    /**
     * Does nothing once stopped. cancel(false) ends the worker without flushing the backend, so
     * queued pool items stay for the next play.
     */
    public synchronized void pause() {
        if (!paused && !stopped && !disposed) {
            paused = true;
            stopped = false;

            synchronized (AUDIO_LOCK) {
                onPause();
            }

            if (audioThread != null) {
                audioThread.cancel(false);
                joinAudioThread(audioThread);
                audioThread = null;
            }
        }
    }

    /**
     * cancel(true) makes the worker call onFlush on its own thread before it exits.
     */
    public synchronized void stop() {
        if (!stopped && !disposed) {
            paused = true;
            stopped = true;

            synchronized (AUDIO_LOCK) {
                onPause();
            }

            if (audioThread != null) {
                audioThread.cancel(true);
                joinAudioThread(audioThread);
                audioThread = null;
            }
        }
    }

    /**
     * Drops queued pool items now. The thread flag makes the worker discard its current buffer and
     * call onFlush on its next pass.
     */
    public synchronized void flush() {
        // flush buffer pool immediately
        audioBufferPool.flush();
        if (audioThread != null) {
            audioThread.flush();
        }
    }

    /**
     * Stops the audio thread and disposes the pool items and the playing backend.
     */
    public synchronized void dispose() {
        // Must come before the flag is set, because pause does nothing once disposed.
        pause();

        disposed = true;

        // wait until audio thread is dead
        if (audioThread != null) {
            // The join is retried until the thread is dead; interrupts of the disposing thread are
            // swallowed.
            audioThread.interrupt();
            while (audioThread.isAlive()) {
                try {
                    audioThread.join();
                } catch (InterruptedException e) {
                }
            }

            audioThread = null;
        }

        // dispose the pool items. When implementing the abstract method onDispose() in a subclass the user should
        // be carefully not calling free() after the dispose() of the Carrier object was done, else NPEs may be the results
        Disposer.disposePoolItems(audioBufferPool);
        // Runs only after the pool items have been disposed.
        synchronized (AUDIO_LOCK) {
            onDispose();
        }
    }

    /** called once at init */
    protected abstract boolean onInit(AudioStream audioStream);

    /** called on every time playing of audio starts */
    protected abstract void onPlay();

    /** called on every time playing of audio pauses or stops */
    protected abstract void onPause();

    protected abstract void onDispose();

    protected abstract void onFlush();

    /** if audio data can be written to the playing backend at the moment. */
    protected abstract boolean isDataWritable();

    /** writes audio data and returns the number of bytes written, only called if isDataWritable returns true. */
    protected abstract int onWrite(byte[] b, int off, int len);

    /**
     * Called on the producer's thread from handleNewData, after the carrier has been queued.
     */
    protected abstract void onDataAvailable(MyAudioBufferCarrier audioCarrier);

    /** position in stream */
    public abstract long getStreamPositionMicroseconds();

    /** position in stream in bytes */
    public abstract long getStreamPositionBytes();

    /** get the length in bytes of the data queued in the playing backend and not yet played */
    public abstract long getStreamQueueLength();

    /**
     * Threshold in microseconds for synchronizing (time) values of video thread and audio stream
     * 
     * @return default: 5000 microseconds
     */
    protected int getStreamSyncThresholdMicroseconds() {
        // Only consulted once more than 20 buffers have been synced since start or flush.
        return 5000;
    }

    /**
     * @return a free frame for filling with audio data.
     */
    public AudioBufferCarrier getFreeAudioBufferCarrier() {
        // Returns null when disposed or when interrupted while waiting for a spare. item is
        // non-null only if takeSpare returned.
        RecyclePool.SparePoolItem<MyAudioBufferCarrier> item = null;
        if (!disposed) {
            try {
                item = audioBufferPool.takeSpare();
                MyAudioBufferCarrier carrier = item.get();
                return carrier.setPoolItem(item);
            } catch (InterruptedException e) {
                if (null != item) {
                    item.layBackAsSpare();
                }
                return null;
            }

        }
        return null;
    }
  
    public int getFrameBufferCapacity() {
        return audioBufferPool.getCapacity();
    }
  
    public int getFrameBufferSize() {
        return audioBufferPool.size();
    }
  
    public int getFrameBufferValidSize() {
        return audioBufferPool.validsSize();
    }
    
    /**
     * Disposes instances that were never disposed explicitly.
     */
    @Override
    protected void finalize() throws Throwable {
        if (!disposed) {
            dispose();
        }
        super.finalize();
    }

    /**
     * If the audio frame processor is currently playing, 
     * i.e. not stopped and not paused.
     *
     * @return true if the audio frame processor is currently playing
     */
    public boolean isPlaying() {
        // stop always sets paused too, so stopped implies not playing.
        return !stopped && !paused;
    }

    /**
     * Worker thread. Its flags are volatile because control threads set them and the worker loop
     * polls them.
     */
    private class AudioThread extends Thread {

        volatile boolean canceled = false;
        volatile boolean flushed = false;
        final AudioWorker audioWorker;
        
        public AudioThread(AudioWorker worker) {
            this.audioWorker = worker; 
        }

        /**
         * The flags are set before the notifications so that woken loops see them. Notifying both
         * monitors ends the clock catch-up wait and the writable-wait. The interrupt breaks a
         * blocking take.
         */
        public void cancel(boolean flush) {
            this.canceled = true;
            this.flushed = flush;
            // wake up the audio worker so it notices the cancellation
            synchronized (this.audioWorker) {
                this.audioWorker.notifyAll();
            }
            synchronized (AUDIO_LOCK) {
                AUDIO_LOCK.notifyAll();
            }
            super.interrupt();
        }

        /**
         * Informs the active AudioWorker to flush
         */
        public void flush() {
            // The interrupt breaks a blocking take or wait; the worker sees the flag on its next
            // pass.
            flushed = true;
            super.interrupt();
        }

        @Override
        public void run() {
            // Thread was built without a Runnable, so this call does nothing.
            super.run();
            this.audioWorker.run(this);
        }
    }

    /**
     * Audio worker that handles the queued data from the instance of {@link AudioBufferCarrier} in a
     * {@link AbstractAudioFrameProcessor}.
     * 
     * @see MyAudioBufferCarrier
     * @see #jobQueue
     * @see AudioThread
     */
    private class AudioWorker {

        // the common audio stream data, initialized from the instances of MyAudioBufferCarrier
        private byte[] bytes = null, tmpBytes = null;
        // fields from AudioStream
        private AudioStream audioStream;
        private int frameSize;
        private float sampleRate;
        private int sampleSize;
        private int channelCount;
        
        // synchronization fields
        private float smoothedSyncOffsetMicros;
        /**
         * Zero means the next buffer is the first since start or flush, which triggers the initial
         * skip and wait logic.
         */
        private int syncOffsetCount = 0;
        /**
         * Clock sync runs only for media that also has video.
         */
        private boolean syncToClock = false;
        
        // media player for fetching Clock object
        private MediaPlayer player;
        private Clock clock;
        
        /** Queue of different jobs to be done by AudioWorker thread. 
         * Initial Queue size is 10 */
        private BlockingQueue<Runnable> jobQueue = new ArrayBlockingQueue<Runnable>(10);
        
        /** microseconds an audio stream is behind the {@link Clock} while playing. */
        private volatile long streamDelay = 0;
        
        /**
         * Initializes audio worker with {@link AudioStream}
         * fetched from corresponding {@link MediaPlayer}
         * 
         * @see AbstractAudioFrameProcessor#init(AudioStream)
         * 
         * @param audioStream {@link AudioStream} reference object loaded
         * from corresponding {@link MediaPlayer}
         */
        public void init(AudioStream audioStream) {
            
            this.audioStream = audioStream;
            this.syncToClock = audioStream.getMedia().hasVideo();
            this.sampleRate = audioStream.getSampleRate();
            this.channelCount = audioStream.getChannelCount();
            // Example: 16-bit stereo gives sampleSize 2 and frameSize 4.
            this.sampleSize = audioStream.getSampleSizeInBits() / 8;
            this.frameSize = channelCount * sampleSize;
            this.player = audioStream.getMedia().getPlayer();
            // The sync code later casts this clock to PausableIntervalClock.
            this.clock = player.getClock();
            
            log.fine("Initialize AudioFrameProcessor for " + audioStream.getMedia().getName() + " with AudioStream: " + "sampleRate " + sampleRate + " channels " + channelCount + " sampleSize " + sampleSize + " signed " + audioStream.isSampleSigned() + " integer " + audioStream.isSampleInteger() + " planar " + audioStream.isSamplePlanar());
        }
        
        public void setStreamDelay(long streamDelayMillis) {
            // Example: 40 ms becomes 40000 µs.
            this.streamDelay = streamDelayMillis * 1000;
        }
        
        /**
         * Queue audio worker job to be done in the processing loop
         * waiting in {@link #run(AudioThread)}
         * 
         * @param job Runnable object to be run next
         */
        public void queue(Runnable job) {
            try {
                // Blocks while 10 jobs are pending.
                jobQueue.put(job);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Worker loop. It runs queued jobs, fetches and syncs a buffer when the previous one is
         * fully written, then writes as much as the backend accepts.
         */
        public void run(AudioThread thread) {
            
            int size = 0;
            int offset = 0;
            // size and offset are locals, so on cancel any unwritten remainder of the current
            // buffer is dropped.
            syncOffsetCount = 0;

            while (!thread.canceled) {
                
                boolean jobCompleted;
                do {
    	            // Runs every pending job before touching audio.
    	            Runnable job = jobQueue.poll();
    	            if (job != null) {
    	            	job.run();
	                	jobCompleted = false;
    	            } else {
    	            	jobCompleted = true;
    	            }
                } while (!jobCompleted);
                
                // if current audio buffer was completely read and written to the soundcard
                boolean updateBufferRequired = size <= 0 || thread.flushed;
                // get new buffer if audio buffer is processed or if thread is flushed

                if (updateBufferRequired) {
                    if (thread.flushed) {
                        // A flush restarts the initial alignment for the next buffer.
                        syncOffsetCount = 0;
                        // also flush the audio stream
                        synchronized (AUDIO_LOCK) {
                            onFlush();
                        }
                        thread.flushed = false;
                    }
                    try {
                        // get next element in the queue
                        RecyclePool.PoolItem<MyAudioBufferCarrier> poolItemCarrier = audioBufferPool.take();
                        try {
                            final MyAudioBufferCarrier audioCarrier = poolItemCarrier.get();
                            // A flush that arrived after take returned drops this buffer; the next
                            // pass handles it.
                            if (thread.flushed) {
                                size = 0;
                                continue;
                            }

                            // audio buffer to be written into audio line, which probably had been resampled afterwards
                            final ByteBuffer buffer = audioCarrier.getAudioBuffer().getBuffer();
                            
                            // limit is taken as the byte count, so the buffer must be at position
                            // 0; otherwise get underflows.
                            final int bufferSize = buffer.limit();
                            // number of frames contained in the audio buffer
                            final int sampleCount = bufferSize / frameSize;

                            // reallocate bytes field if given byte array field cannot hold audio data
                            if (bytes == null || bytes.length < bufferSize) {
                                // Sized to capacity rather than limit, so later buffers up to that
                                // capacity reuse the array.
                                bytes = new byte[buffer.capacity()];
                            }
                            // fetch the audio data from ByteBuffer (which most likely has been native ByteBuffer before...)
                            buffer.get(bytes, 0, bufferSize);
                            
                            // initial size of buffer
                            size = bufferSize;

                            // do synchronization, skipping several audio samples
                            if (syncToClock) {
                                // system time position in playing audio stream (posMicros - currentDelayMicros)
                                long currentTimeMicros = audioCarrier.getPosMicros();
                                // current delay micros is the time duration amount of audio data stored in bytes array and recently added to audio stream
                                long currentDelayMicros;
                                synchronized (AUDIO_LOCK) {
                                    long audioQueueByteLength = getStreamQueueLength();
                                    // Frames are divided as integers first. Example: 17640 bytes
                                    // queued, frameSize 4, 44100 Hz gives 4410 frames, which is
                                    // 100000 µs.
                                    currentDelayMicros = (long) ((audioQueueByteLength / frameSize) / sampleRate * 1e6);
                                }
                                // audio stream position with recent buffer sizes (probably) subtracted
                                long audioStreamPositionMicros = currentTimeMicros - currentDelayMicros;
                                // clock position with audio stream position subtracted, gives amount of audio delay within processed and 
                                // played audio data
                                long mediaPlayerPos = (clock.getMicroseconds(0) - streamDelay);
                                // Positive means the audio is behind the clock.
                                long syncOffsetMicros = mediaPlayerPos - audioStreamPositionMicros;

                                // check if there was a major jump of stream position
                                if (syncOffsetCount == 0) {
                                    
                                	// skips initial buffers while audio is less than 500 ms behind the clock
                                	// and further buffers are queued
                                    if (JVIDEO_AV_SYNC_SKIP_INITIAL && syncOffsetMicros > 0 && syncOffsetMicros < 500000 && audioBufferPool.peek() != null) {
                                    	// Drops this buffer; finally still returns its item.
                                    	// syncOffsetCount stays 0, so the next buffer is checked
                                    	// again.
                                    	log.warning("Skipping initial audio frames to reduce audio/video sync offset " + syncOffsetMicros + " " + mediaPlayerPos + " " + audioStreamPositionMicros);
                                        syncOffsetCount = 0;
                                        size = 0;
                                        continue;
                                    } else {
                                    	
                                        // wait takes milliseconds, so each wait lasts up to 10 s
                                        // unless update() or cancel() notifies this monitor.
                                        if (syncOffsetMicros < -30000) { // audio processing is 30ms ahead of video
                                            synchronized (this) {
                                                // wait until the clock has nearly reached the audio stream position
                                                while (clock.getMicroseconds(0) - streamDelay - audioStreamPositionMicros < -10000) { 
                                                    wait(10000);
                                                }
                                            }
                                        }
                                        
                                        // The filter restarts from zero for the first buffer.
                                        smoothedSyncOffsetMicros = 0;
                                    }
                                }

                                // low-pass filter for reducing jitter in sync offset estimation
                                float smoothAlpha = 0.5f;
                                syncOffsetCount++;
                                // Example: previous 0 and raw 40000 give 20000; a further raw
                                // 40000 gives 30000.
                                smoothedSyncOffsetMicros = syncOffsetMicros * (1 - smoothAlpha) + (smoothAlpha * smoothedSyncOffsetMicros);
                                // go high-level, i.e. directly adjusting media player clock for synchronization
                                if (JVIDEO_AV_SYNC_TO_AUDIO_CLOCK) {
                                    // Nudges the clock 10 ms per buffer toward the audio. A clock
                                    // that is not a PausableIntervalClock throws
                                    // ClassCastException here.
                                    if (Math.abs(smoothedSyncOffsetMicros) > 30000) {
                                        // synchronize system time to estimated stream position
                                        ((PausableIntervalClock) clock).addToOffset(smoothedSyncOffsetMicros > 0 ? -10000 : 10000);
                                        // Only the raw offset is recomputed; the smoothed value
                                        // keeps its pre-nudge estimate.
                                        mediaPlayerPos = (clock.getMicroseconds(0) - streamDelay);
                                        syncOffsetMicros = mediaPlayerPos - audioStreamPositionMicros;
                                    }
                                }

                                // resample audio stream buffer if the smoothed sync offset exceeds the threshold
                                if (JVIDEO_AV_SYNC_RESAMPLING && syncOffsetCount > 20) { 
                                    // Example: 1024 frames and a smoothed offset of 20000 µs give
                                    // 1022 frames, 4088 bytes at frameSize 4. Fewer frames plays
                                    // faster and catches up.
                                    if (Math.abs(smoothedSyncOffsetMicros) > getStreamSyncThresholdMicroseconds()) {
                                        // this is upper limit in drop/padding in samples, padding to be done by nearest neighbour upscale for nice audio quality
                                        int maxSampleSizeDiff = 4;

                                        // min and maximum allowed sample count according to maximum allowed sample size diff
                                        int minSampleCount = sampleCount - maxSampleSizeDiff;
                                        int maxSampleCount = sampleCount + maxSampleSizeDiff;
                                        // the adjusted sample count from the given sample count
                                        int adjustedSampleCount = sampleCount;
                                        // adjusted sample size of the resampling action, within given range of min and max sample count
                                        if (Math.abs(smoothedSyncOffsetMicros) > 30000) {
                                            // extreme adjustment
                                            adjustedSampleCount += smoothedSyncOffsetMicros > 0 ? -3 : 3;
                                        } else if (Math.abs(smoothedSyncOffsetMicros) > 15000) {
                                            // normal adjustment
                                            adjustedSampleCount += smoothedSyncOffsetMicros > 0 ? -2 : 2;
                                        } else {
                                            // fine adjustment
                                            adjustedSampleCount += smoothedSyncOffsetMicros > 0 ? -1 : 1;
                                        }
                                        // Keeps the result within 4 frames of the original count.
                                        adjustedSampleCount = Math.min(maxSampleCount, Math.max(minSampleCount, adjustedSampleCount));
                                        // the adjusted buffer size, i.e. the byte count of the resampled audio stream buffer
                                        int adjustedSize = adjustedSampleCount * frameSize;

                                        // whether the resampled buffer can replace the original one
                                        boolean adjustedBufferReplacePossible = false;
                                        // reallocate temporary buffer if internal tmpBytes array buffer cannot hold resampled adjusted audio data
                                        if (tmpBytes == null || tmpBytes.length < adjustedSize) {
                                            tmpBytes = new byte[adjustedSize];
                                        }

                                        // resampling the original read audio buffer bytes to the adjusted sample count

                                        adjustedBufferReplacePossible = FilterUtils.resampleNearestNeighbor(bytes, tmpBytes, sampleCount, adjustedSampleCount, frameSize);
                                        // Swapping keeps both arrays for reuse; the next buffer is
                                        // copied into what was tmpBytes.
                                        if (adjustedBufferReplacePossible) {	
                                        	// swap buffers
                                            byte[] swp = bytes;
                                            bytes = tmpBytes;
                                            tmpBytes = swp;
                                            size = adjustedSize;
                                        } else {
                                            log.severe("Resampling failed due to unsupported audio stream configuration " + audioStream);
                                        }

                                        if (log.isLoggable(Level.FINEST)) log.finest("Sample size: " + sampleCount + " Adjusted: " + adjustedSampleCount + " SyncOffset: " + syncOffsetMicros + " " + smoothedSyncOffsetMicros);
                                    }
                                }
                            }

                            // A new buffer is always written from its start.
                            offset = 0;

                            // The data is dropped when poolItemCarrier.isActual() is false.
                            if (!poolItemCarrier.isActual()) {
                                size = 0;
                                continue;
                            }
                        } catch (RecyclePool.FlushedException e) {
                            // flushed items are skipped
                            continue;
                        } finally {
                            // Runs on every path, skips included. The data is already copied into
                            // bytes, so the carrier can be reused at once.
                            poolItemCarrier.layBackAsSpare();
                        }
                    } catch (InterruptedException e) {
                        // Interrupted by cancel or flush while waiting; the loop rechecks both
                        // flags.
                        size = 0;
                        continue;
                    }
                }

                // write data to audio port line as long as data can be written to
                try {
                    synchronized (AUDIO_LOCK) {
                        while (!isDataWritable() && !thread.flushed && !thread.canceled) {
                            // Example: 8820 bytes queued, frameSize 4, 44100 Hz is 50 ms, so the
                            // wait is min(5, 25) = 5 ms. The floor is 1 ms when the queue is
                            // nearly empty.
                            int streamQueueLengthMillis = (int) ((getStreamQueueLength() / frameSize / sampleRate) * 1000);
                            AUDIO_LOCK.wait(Math.min(5, Math.max(streamQueueLengthMillis / 2, 1)));
                        }
                    }
                    if (size > 0 && !thread.flushed && !thread.canceled) {
                        // write data to audio port line: no induced latency

                        int written;
                        synchronized (AUDIO_LOCK) {
                            // Partial writes are allowed; the remainder goes out on the next pass
                            // because size stays above 0 and no new buffer is fetched.
                            written = onWrite(bytes, offset, size);
                        }
                        // A cancel during the write ends the loop without updating offset and
                        // size.
                        if (thread.canceled) {
                            break;
                        }

                        if (written != size) {
                            if (written == 0 && !thread.flushed) {
                                log.warning("Wrote zero (of " + size + ") bytes to source data line - there is most likely a bug in the sound playing backend. Try different sampling rate or JVM...");
                            } else {
                                if (log.isLoggable(Level.FINE)) log.fine("only partially wrote = " + written + " (of " + size + ") bytes to source data line");
                            }
                        } else {
                            if (log.isLoggable(Level.FINEST)) log.finest("wrote " + written + " bytes to source data line");
                        }

                        offset += written;
                        size -= written;
                    }
                } catch (InterruptedException e) {
                    // keep processing until the thread is canceled
                }
            } // end processing loop

            // Reached after stop: the backend is flushed on the worker thread before it ends.
            if (thread.flushed) {
                synchronized (AUDIO_LOCK) {
                    onFlush();
                }
                thread.flushed = false;
                syncOffsetCount = 0;
                size = 0;
            }
        }
    }
}
