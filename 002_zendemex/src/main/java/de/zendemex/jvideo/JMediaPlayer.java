/*
 * Plays media by decoding it on a background worker thread and handing frames to pluggable video
 * and audio processors, paced by a pausable clock. Public calls such as play, pause, stop, seek
 * and open only change a guarded state, post jobs or set a pending seek target, then wake or start
 * the worker. The worker runs queued jobs first; only when the queue is empty does it look at the
 * state to decide whether to decode, wait or exit. The state enum accepts or rejects each
 * transition and runs the side effects of leaving the old state. Media and processors may arrive
 * in either order; whichever comes second triggers initialization.
 */
package de.zendemex.jvideo;

import de.zendemex.clock.Clock;
import de.zendemex.clock.PausableIntervalClock;
import de.zendemex.jvideo.input.FileDataInputProvider;
import de.zendemex.jvideo.input.HTTPDataInputProvider2;
import de.zendemex.jvideo.input.InputStreamDataInputProvider;
import de.zendemex.jvideo.input.SeekableMediaDataInputRegionCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JMediaPlayer implements MediaPlayer {

    /**
     * 1 MiB (1,048,576 bytes), passed to the region cache that wraps HTTP inputs.
     */
    private static final int READ_SEEK_THRESHOLD = 1024 * 1024;

    private static final int MAX_SKIP_DISTANCE = 10;

    private static final Logger LOGGER = Logger.getLogger(JMediaPlayer.class.getCanonicalName());
    private static final Logger WORKER_LOGGER = Logger.getLogger(Worker.class.getCanonicalName());

    private final JVideo jvideo = new JVideo(this);
    /**
     * Jobs posted for the worker, which drains them before any decode step. With a capacity of 10,
     * add throws IllegalStateException when the queue is full.
     */
    private BlockingQueue<Runnable> jobQueue = new ArrayBlockingQueue<Runnable>(10);
    private final Worker worker = new Worker();
    /**
     * The registered worker thread, or null when none is running; compareAndSet from null lets
     * only one caller register and start a thread.
     */
    private final AtomicReference<Thread> workerThread = new AtomicReference<Thread>();

    /**
     * Processors handed in by setFrameProcessors; they are kept here until init accepts them for
     * the current media.
     */
    private VideoFrameProcessor availableVideoFrameProcessor = null;
    private AudioFrameProcessor availableAudioFrameProcessor = null;
    /**
     * Processors actually in use for the current media; null when the stream is absent or the
     * processor's init returned false.
     */
    private VideoFrameProcessor videoFrameProcessor = null;
    private AudioFrameProcessor audioFrameProcessor = null;

    private final PausableIntervalClock clock = new PausableIntervalClock();

    private long lastFramePosMicros;
    /**
     * -1 until a video frame arrives; the highest position seen is used to compute the duration at
     * end of data.
     */
    private long highesFramePosMicros = -1;

    /**
     * Written only inside setState under the write lock; getters and the worker read it without
     * the lock.
     */
    private State state = State.INITIAL_STATE;
    private final ReadWriteLock stateLock = new ReentrantReadWriteLock();

    private volatile boolean isAtEnd = false;
    private volatile boolean disposed = false;
    private String mediaName;
    /**
     * Seconds to seek to, consumed by the worker; -1 means no seek is pending.
     */
    private volatile double pendingSeekTarget = -1;

    /**
     * Before state is assigned, setState calls the target constant's beforeStateChange with the
     * current state; it throws to reject the move, or runs the work needed to leave the old state.
     * afterStateChange runs once the new state is in place. DISPOSED is reachable from any state,
     * but no constant accepts DISPOSED as a source.
     */
    private enum State {
        /**
         * Reachable from every state except DISPOSED, and is how new media is opened; an active
         * prefetch or playback is stopped first.
         */
        INITIAL_STATE {
            @Override
            public void beforeStateChange(JMediaPlayer player, State actualState) throws IllegalStateTransition {
                switch (actualState) {
                case INITIAL_STATE :
                case STOPPED :
                case INITIALIZED :
                case FRESH_MEDIA :
                case FRESH_PROCESSORS :
                case ERROR:
                    break;
                case PREFETCHING:
                    player.stopPrefetching();
                    break;
                case PLAYING :
                case PAUSED :
                    player.stopPlaying();
                    break;
                default :
                    throw new JIllegalStateTransition(this, actualState);
                }
            }
        },
        /**
         * Entered when processors are set. Coming from FRESH_MEDIA, both media and processors are
         * now present, so afterStateChange runs init, which moves on to INITIALIZED.
         */
        FRESH_PROCESSORS {
            @Override
            public void beforeStateChange(JMediaPlayer player, State actualState) throws IllegalStateTransition {
                switch (actualState) {

                case INITIAL_STATE :
                case FRESH_MEDIA:
                    return;
                default :
                    throw new JIllegalStateTransition(this, actualState);
                }
            }

            @Override
            public void afterStateChange(JMediaPlayer player, State oldState) {
                switch (oldState) {
                case FRESH_MEDIA:
                    player.init();
                    break;

                default:
                    break;
                }

            }
        },
        /**
         * Mirror of FRESH_PROCESSORS: entered when media is opened, and it runs init when
         * processors were already set.
         */
        FRESH_MEDIA {
            @Override
            public void beforeStateChange(JMediaPlayer player, State actualState) throws IllegalStateTransition {
                switch (actualState) {
                case INITIAL_STATE :
                case FRESH_PROCESSORS:
                    return;
                default :
                    throw new JIllegalStateTransition(this, actualState);
                }
            }

            @Override
            public void afterStateChange(JMediaPlayer player, State oldState) {
                switch (oldState) {
                case FRESH_PROCESSORS:
                    player.init();
                    break;

                default:
                    break;
                }

            }
        },
        /**
         * Reached only through init from one of the two FRESH states, so media and at least one
         * processor are ready.
         */
        INITIALIZED {

            @Override
            public void beforeStateChange(JMediaPlayer player, State actualState) throws IllegalStateTransition {
                switch (actualState) {

                case FRESH_MEDIA:
                case FRESH_PROCESSORS:
                    return;
                default :
                    throw new JIllegalStateTransition(this, actualState);
                }
            }

        },
        /**
         * From STOPPED, the clock is reset and a rewind is queued, so that playing resumes from
         * the start.
         */
        PAUSED {

            @Override
            public void beforeStateChange(JMediaPlayer player, State actualState) throws IllegalStateTransition {
                switch (actualState) {
                case PREFETCHING:
                case PLAYING :
                    player.pausePlaying();
                    break;
                case STOPPED :
                    player.pauseStopped();
                    break;
                case INITIALIZED :
                    break;

                default :
                    throw new JIllegalStateTransition(this, actualState);
                }
            }
        },
        /**
         * From PREFETCHING or PLAYING/PAUSED, processors are stopped and flushed and isAtEnd is
         * set, so the worker decodes no more.
         */
        STOPPED {

            @Override
            public void beforeStateChange(JMediaPlayer player, State actualState) throws IllegalStateTransition {
                switch (actualState) {
                case PREFETCHING:
                    player.stopPrefetching();
                    break;
                case PLAYING :
                case PAUSED :
                    player.stopPlaying();
                    break;
                case INITIALIZED:
                    break;
                default :
                    throw new JIllegalStateTransition(this, actualState);
                }
            }
        },
        /**
         * Coming out of STOPPED, a rewind job is queued and the worker is started. Both accepted
         * sources then put the processors into pause.
         */
        PREFETCHING {
            @Override
            public void beforeStateChange(JMediaPlayer player, State actualState) throws IllegalStateTransition {
                switch (actualState) {

                case STOPPED :
                    player.rewindAfterStop(true);
                    break;
                case INITIALIZED:
                    break;
                default :
                    throw new JIllegalStateTransition(this, actualState);
                }
                player.startPrefetching();
            }
        },
        /**
         * From STOPPED, the media is rewound through a queued job before the clock and processors
         * start.
         */
        PLAYING {

            @Override
            public void beforeStateChange(JMediaPlayer player, State actualState) throws IllegalStateTransition {
                switch (actualState) {
                case PREFETCHING :
                case PAUSED :
                case INITIALIZED:
                    break;
                case STOPPED :
                    player.rewindAfterStop(true);
                    break;
                default :
                    throw new JIllegalStateTransition(this, actualState);
                }
                player.startPlaying();
            }
        },
        /**
         * Accepted from any state except DISPOSED; from here only INITIAL_STATE or DISPOSED are
         * accepted.
         */
        ERROR {
            @Override public void beforeStateChange(JMediaPlayer player, State actualState) throws IllegalStateTransition {
                switch (actualState) {
                case DISPOSED:
                    throw new JIllegalStateTransition(this, actualState);

                default:
                    break;
                }
            }
        },
        DISPOSED;

        public void beforeStateChange(JMediaPlayer player, State actualState) throws IllegalStateTransition { }

        public void afterStateChange(JMediaPlayer player, State oldState) {}
    };

    /**
     * Message reads, for example, "wrong state transition from PLAYING to FRESH_MEDIA".
     */
    public static class JIllegalStateTransition extends IllegalStateTransition {

        private static final long serialVersionUID = -3398138443669730684L;

        private JIllegalStateTransition(State to, State from) {
            super("wrong state transition from " + from + " to " + to);
        }
    }

    /**
     * Serves both as the decode loop and as the media listener set on jvideo in the constructor.
     */
    private class Worker implements Runnable, MediaListener {
        /**
         * Monitor for the timed wait in the PLAYING case; ensureImmediateFurtherStep notifies it
         * to cut that wait short.
         */
        private Object workerInterrupt = new Object();

        private void ensureImmediateFurtherStep() {
            synchronized (workerInterrupt) {
                workerInterrupt.notifyAll();
            }
        }

        /**
         * Synchronized, so a second worker thread started while this one finishes its last round
         * blocks until this one returns. When no step is left, the loop clears workerThread and
         * makes one more pass. Work that was posted between the check and the clear is then either
         * picked up by re-registering this thread or left to a newly started one.
         */
        @Override
        public synchronized void run() {
            boolean finished = false;
            boolean lastRound = false;
            Runnable job;
            WORKER_LOGGER.finest("beginning new worker thread");
            while (true) {
                // Queued jobs always run before any state-driven step, so flushes and rewinds
                // happen ahead of further decoding.
                if ((job = jobQueue.poll()) != null) {
                    WORKER_LOGGER.finest("job: " + job);
                    job.run();
                } else {
                    finished = false;
                    // Takes a snapshot of the state so a concurrent setState cannot change the
                    // branch partway through.
                    State myState = state;
                    switch (myState) {
                    case INITIAL_STATE:
                    case STOPPED:
                    case INITIALIZED:
                    case FRESH_MEDIA:
                    case FRESH_PROCESSORS:
                    case ERROR:
                        finished  = true;
                        break;
                    case PREFETCHING:
                    case PAUSED:

                        performPendingSeek();

                        // In PREFETCHING and PAUSED, decoding goes on until end of data or until
                        // the video buffer is full. Prefetching then settles into PAUSED; a
                        // rejected transition is ignored.
                        if (isAtEnd || (videoFrameProcessor != null && videoFrameProcessor.isVideoFrameBufferFull())) {
                            if (myState == State.PREFETCHING) {
                                try {
                                    setState(State.PAUSED);
                                } catch (IllegalStateTransition e) {}
                            }
                            finished = true;
                            break;
                        }

                        processPackageStep();

                        break;
                    case PLAYING:

                        performPendingSeek();

                        // Remaining time comes from the clock position. Example: duration
                        // 10,000,000 µs at position 7,499,250 µs leaves 2,500,750 µs.
                        long posMicros = clock.getMicroseconds(0);
                        long remainingMicros = getRemainingMicros(posMicros);
                        // Below zero the player stops. At end of data with time left, it waits
                        // instead of decoding, so the queued frames play out.
                        if (isAtEnd || remainingMicros <= 0) {
                            if (remainingMicros <= 0) {
                                try {
                                    setState(State.STOPPED);
                                } catch (IllegalStateTransition e) {}
                            } else {
                                // wait for the remaining playing time or until a further step is requested
                                synchronized (workerInterrupt) {
                                    try {
                                        // Splits micros into millis and nanos: 2,500,750 µs
                                        // becomes wait(2500, 750000).
                                        workerInterrupt.wait(remainingMicros / 1000, (int) (remainingMicros % 1000) * 1000);
                                    } catch (InterruptedException e) {}
                                }
                                // A looping clock that went back has begun the next pass. The
                                // worker is already running here, so the rewind job is only
                                // queued and not forced to start a thread.
                                if (clock.isLooping() && clock.getMicroseconds(0) < posMicros) {
                                    commitJob(rewindWhilePlayingOrPausedJob, false);
                                }
                            }
                            break;
                        }

                        processPackageStep();

                        break;
                    case DISPOSED:
                        // DISPOSED releases resources and leaves without a last round.
                        internalDispose();
                        // we can return immediately here.
                        return;
                    default:
                        break;
                    }

                    // In the last round, new work keeps this thread only if it can reclaim the
                    // empty workerThread slot; otherwise it exits.
                    if (lastRound) {
                        if (!finished && workerThread.compareAndSet(null, Thread.currentThread())) {
                            lastRound = false;
                            WORKER_LOGGER.finest("continuing work in worker thread");
                            continue;
                        }
                        WORKER_LOGGER.finest("ending last round in worker thread");
                        return;
                    }

                    // No work was found, so the slot is released and one more round is done to
                    // catch a late request.
                    if (finished) {
                        workerThread.set(null);
                        lastRound = true;
                        WORKER_LOGGER.finest("starting last round in worker thread");
                    }
                }
            }
        }

        @Override
        public void newVideoFrame(RawVideoFrame videoFrame) throws InterruptedException {
            boolean frameOvergiven = false;
            try {
                if (videoFrameProcessor == null) { return; }

                WORKER_LOGGER.finest("new videoFrame: " + videoFrame);

                long posMicros = videoFrame.getPosMicros();
                lastFramePosMicros = posMicros;
                if (highesFramePosMicros < lastFramePosMicros) {
                    highesFramePosMicros = lastFramePosMicros;
                }
                if (state != State.STOPPED) {
                    videoFrameProcessor.processVideoFrame(videoFrame);
                    frameOvergiven = true;
                }
            } finally {
                if (!frameOvergiven) {
                    videoFrame.release();
                }
            }
        }

        @Override
        public AudioBufferCarrier getNextAudioBufferCarrier() {
            AudioBufferCarrier ret = (audioFrameProcessor != null) ? audioFrameProcessor.getFreeAudioBufferCarrier() : null;
            if (WORKER_LOGGER.isLoggable(Level.FINEST)) {
                WORKER_LOGGER.finest("new audioFrame: " + ret);
            }
            return ret;
        }

        @Override
        public void initializeVideo(VideoStream videoStream) {
            if (videoFrameProcessor != null) { videoFrameProcessor.init(videoStream); }
        }

        @Override
        public void initializeAudio(AudioStream audioStream) {
            if (audioFrameProcessor != null) { audioFrameProcessor.init(audioStream); }
        }
    }

    public JMediaPlayer() {
        jvideo.setMediaListener(worker);
    }

    /**
     * Returns false, without running any hook, when the state is unchanged. The write lock is
     * reentrant, so hooks may call setState themselves, as init does through afterStateChange.
     */
    private boolean setState(State newState) throws IllegalStateTransition {
        Lock l = stateLock.writeLock();
        l.lock();
        try {
            State oldState = state;
            if (oldState == newState) {
                return false;
            }
            newState.beforeStateChange(this, oldState);
            LOGGER.fine("new state: " + newState);
            state = newState;
            // Wakes or starts the worker for states that have work. DISPOSED uses interrupt so
            // that a blocking wait or decode ends at once.
            switch (newState) {
            case INITIAL_STATE:
            case PREFETCHING:
            case PLAYING:
            case PAUSED:
            case STOPPED:
                ensureFurtherStep(true, false); break;
            case DISPOSED:
                ensureFurtherStep(true, true);
                break;
            default:
                break;
            }
            newState.afterStateChange(this, oldState);
            return true;
        } finally {
            l.unlock();
        }
    }

    private void pauseStopped() {
        clock.pause();

        // just a trick to clear all pending time until we'll restart the stopped media:
        clock.start();

        // The rewind is only queued here; the worker is started afterwards by setState for PAUSED.
        rewindAfterStop(false);
    }

    private void pausePlaying() {
        clock.pause();
        if (videoFrameProcessor != null) {
            videoFrameProcessor.pause();
        }
        if (audioFrameProcessor != null) {
            audioFrameProcessor.pause();
        }
    }

    /**
     * isAtEnd keeps the worker from decoding further until a reset, seek or new media clears it.
     */
    private void stopPlaying() {
        clock.stop();
        if (videoFrameProcessor != null) {
            videoFrameProcessor.stop();
        }
        if (audioFrameProcessor != null) {
            audioFrameProcessor.stop();
        }
        isAtEnd = true;
        flushProcessors();
    }

    /**
     * Same as stopPlaying except the clock, which prefetching never started.
     */
    private void stopPrefetching() {
        if (videoFrameProcessor != null) {
            videoFrameProcessor.stop();
        }
        if (audioFrameProcessor != null) {
            audioFrameProcessor.stop();
        }
        isAtEnd = true;
        flushProcessors();
    }

    private void startPlaying() {
        clock.start();
        clock.unpause();
        if (videoFrameProcessor != null) {
            videoFrameProcessor.play();
        }
        if (audioFrameProcessor != null) {
            audioFrameProcessor.play();
        }
    }

    /**
     * Processors go into pause rather than play, and the clock stays paused while the worker
     * buffers frames.
     */
    private void startPrefetching() {
        if (videoFrameProcessor != null) {
            videoFrameProcessor.pause();
        }
        if (audioFrameProcessor != null) {
            audioFrameProcessor.pause();
        }
    }

    private void flushProcessors() {
        if (videoFrameProcessor != null) {
            videoFrameProcessor.flush();
        }
        if (audioFrameProcessor != null) {
            audioFrameProcessor.flush();
        }
    }

    /**
     * On the worker thread, decodes one packet. A false result marks end of data and fixes the
     * clock duration. Example: highest frame at 9,960,000 µs plus an average frame duration of
     * 40,000 µs gives 10,000,000 µs. Without frames it uses the media duration in seconds times
     * 1,000,000. Any other throwable moves the player to ERROR.
     */
    private void processPackageStep() {
        LOGGER.finest("processing next data packet");
        try {
            if (!jvideo.processNextDataPacket()) {
                if (highesFramePosMicros > 0) {
                    clock.setDuration(highesFramePosMicros + jvideo.getAverageFrameDurationMicros());
                } else {
                    clock.setDuration((long) (jvideo.getDuration() * 1000000d));
                }
                // Looping or not, the queued frames and samples play out first; a looping clock
                // then starts its next pass and the worker rewinds (see the PLAYING case).
                isAtEnd = true;
            }
        } catch (InterruptedException e) {
        } catch (Throwable e) {
            LOGGER.warning("error in package decoding: " + e);
            e.printStackTrace();
            error(e);
        }
    }

    /**
     * With no registered worker, a thread is started only when startIfNotRunning is set. Otherwise
     * the running worker is either interrupted (immediateStep) or notified on its wait monitor.
     */
    private void ensureFurtherStep(boolean startIfNotRunning, boolean immediateStep) {
        Thread thread;
        if ((thread = workerThread.get()) == null) {
            if (startIfNotRunning && workerThread.compareAndSet(null, thread = new Thread(worker))) {
                LOGGER.finest("starting new worker thread");
                thread.start();
                updateWorkerThreadName();
            }
        } else {
            if (immediateStep) {
                thread.interrupt();
            } else {
                worker.ensureImmediateFurtherStep();
            }
        }
    }

    /**
     * Throws IllegalArgumentException when no processor could be initialized; this propagates out
     * of setState and so out of the open or setFrameProcessors call. The clock restarts at zero,
     * paused, with no duration until end of data is reached.
     */
    private void init() {
        initFrameProcessors();
        if (videoFrameProcessor == null && audioFrameProcessor == null) {
                throw new IllegalArgumentException("neither video nor audio frame processor are set and initialized successfully.");
        }
        clock.unsetDuration();
        clock.restart();
        clock.pause();
        try {
            setState(State.INITIALIZED);
        } catch (IllegalStateTransition e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A processor is used only if the media has its stream and the processor's init returns true;
     * it is flushed so no frames remain from earlier media.
     */
    private void initFrameProcessors() {
        if (jvideo.hasVideo()) {
            if (availableVideoFrameProcessor != null && availableVideoFrameProcessor.init(jvideo.getVideoStream())) {
                videoFrameProcessor = availableVideoFrameProcessor;
                videoFrameProcessor.flush();
            } else {
                videoFrameProcessor = null;
            }
        } else {
            videoFrameProcessor = null;
        }

        if (jvideo.hasAudio()) {
            if (availableAudioFrameProcessor != null && availableAudioFrameProcessor.init(jvideo.getAudioStream()) ) {
                audioFrameProcessor = availableAudioFrameProcessor;
                audioFrameProcessor.flush();
            } else {
                audioFrameProcessor = null;
            }
        } else {
            audioFrameProcessor = null;
        }
    }

    private boolean isEndReached(long posMicros) {
        return getRemainingMicros(posMicros) <= 0;
    }

    /**
     * Long.MAX_VALUE while the duration is unknown, so playback cannot run out of time before end
     * of data.
     */
    private long getRemainingMicros(long posMicros) {
        return clock.isDurationSet() ? clock.getDuration() - posMicros : Long.MAX_VALUE;
    }

    private void updateWorkerThreadName() {
        Thread thread;
        if ( (thread = workerThread.get()) != null) {
            // update the name of the worker thread
            thread.setName("media decoder: " + (jvideo.hasCurrentFile() ? mediaName : "WITHOUT VIDEO"));
        }
    }

    /* (non-Javadoc)
     * @see de.zendemex.jvideo.MediaPlayer#getPosMicros()
     */
    @Override
    public long getPosMicros() {
        // Returns -1 in DISPOSED or ERROR. Otherwise it reads the clock under the read lock, so
        // the read does not overlap a state change.
        State currentState = state;
        if (currentState == State.DISPOSED || currentState == State.ERROR) {
            return -1;
        }

        Lock l = stateLock.readLock();
        l.lock();
        try {
            return clock.getMicroseconds(0);
        } finally {
            l.unlock();
        }
    }

    /**
     * @return the clock
     */
    @Override
    public Clock getClock() {
        return clock;
    }

    /**
     * The disposed flag makes this run only once; it is called from the worker thread when it sees
     * DISPOSED.
     */
    private void internalDispose() {
        if (!disposed) {
            clock.stop();
            disposed = true;
            if (videoFrameProcessor != null) { videoFrameProcessor.dispose(); }
            if (audioFrameProcessor != null) { audioFrameProcessor.dispose(); }
            jvideo.dispose();
        }
    }

    /**
     * Only sets a pending seek to 0; the worker performs it on its next step.
     */
    private final Runnable rewindWhilePlayingOrPausedJob = new Runnable() {

        @Override
        public void run() {
            seek(0);
        }

        @Override
        public String toString() {
            return "rewindWhilePlayingOrPausedJob";
        }


    };

    /**
     * Failure to reset the media moves the player to ERROR.
     */
    private final Runnable rewindAfterStopJob = new Runnable() {

        @Override
        public void run() {
            try {
                resetMedia();
            } catch (IOException e) {
                error(e);
            }
        }

        @Override
        public String toString() {
            return "rewindAfterStopJob";
        }

    };

    /**
     * Resets the decoder and restarts the clock, which stays paused unless the state is PLAYING.
     * An interrupt during the reset makes it retry, except in DISPOSED or ERROR.
     */
    private void resetMedia() throws IOException {
        while (true) {
            try {
                jvideo.reset();
                clock.restart();
                if (state != State.PLAYING) {
                    clock.pause();
                }
                isAtEnd = false;
                flushProcessors();
                LOGGER.finest("reset media");
            } catch (InterruptedException e) {
                // if we are interrupted, the reset command is reissued unless the player is disposed or in error
                if (state == State.DISPOSED || state == State.ERROR) {
                    break;
                } else {
                    continue;
                }
            }
            break;
        }
    }

    /**
     * The transition can only be rejected from DISPOSED, and in that case the exception is
     * ignored.
     */
    private void error(Throwable e) {
        try {
            setState(State.ERROR);
        } catch (IllegalStateTransition e1) {}
    }

    // Interface MediaPlayer

    /* (non-Javadoc)
     * @see de.zendemex.jvideo.MediaPlayer#openFile(java.io.File)
     */
    @Override
    synchronized public void openFile(File f) throws IOException {
        // Passes the file path with no data input provider.
        openDataInput(f.getPath(), null);
    }

    /* (non-Javadoc)
     * @see de.zendemex.jvideo.MediaPlayer#openInputStream(java.lang.String, java.io.InputStream)
     */
    @Override
    public void openInputStream(String name, InputStream is) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void openHTTPDataInput(URI uri) throws IOException {
        // Wraps the HTTP provider in a seekable region cache using the 1 MiB threshold.
        openDataInput(uri.toString(), new SeekableMediaDataInputRegionCache(new HTTPDataInputProvider2(uri), READ_SEEK_THRESHOLD));
    }

    @Override
    public void openInputStream(String name, InputStreamProvider isp) throws IOException {
        openDataInput(name, new InputStreamDataInputProvider(isp));
    }

    @Override
    public void openFileInputStream(String name, FileInputStream in) throws IOException {
        openDataInput(name, new FileDataInputProvider(in));
    }

    @Override
    synchronized public void openDataInput(String name, MediaDataInputProvider isp) throws IOException {
        try {
            setState(State.INITIAL_STATE);
            // flush the processors in the worker thread first:
            commitJob(new Runnable() {

                @Override
                public void run() {
                    flushProcessors();
                }

            }, true);
            try {
                mediaName = name;
                jvideo.openDataInput(name, isp);
            } catch (InterruptedException e) {} // ok - no problem at this stage.
            // Leads to INITIALIZED at once if processors were set before.
            prepareNewMedia();
        } catch (JVideoError e) {
            throw new IOException(e);
        } catch (IllegalStateTransition e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Clears the active processors and the end markers before announcing the new media. When
     * processors are already available, FRESH_PROCESSORS follows FRESH_MEDIA, which runs init.
     */
    private void prepareNewMedia() throws IllegalStateTransition {
        updateWorkerThreadName();

        audioFrameProcessor = null;
        videoFrameProcessor = null;
        highesFramePosMicros = -1;
        isAtEnd = false;

        setState(State.FRESH_MEDIA);

        if (availableVideoFrameProcessor != null || availableAudioFrameProcessor != null) {
            setState(State.FRESH_PROCESSORS);
        }
    }


    /* (non-Javadoc)
     * @see de.zendemex.jvideo.MediaPlayer#setFrameProcessors(de.zendemex.jvideo.VideoFrameProcessor, de.zendemex.jvideo.AudioFrameProcessor)
     */
    @Override
    synchronized public void setFrameProcessors(
            VideoFrameProcessor videoFrameProcessor,
            AudioFrameProcessor audioFrameProcessor) {
        // Accepted only in INITIAL_STATE, FRESH_MEDIA or FRESH_PROCESSORS; other states throw
        // IllegalStateException. In FRESH_MEDIA this triggers init at once. In FRESH_PROCESSORS
        // setState does nothing and only the stored processors change.
        availableVideoFrameProcessor = videoFrameProcessor;
        availableAudioFrameProcessor = audioFrameProcessor;

        try {
            setState(State.FRESH_PROCESSORS);
        } catch (IllegalStateTransition e) {
            throw new IllegalStateException(e);
        }
    }

    /* (non-Javadoc)
     * @see de.zendemex.jvideo.MediaPlayer#prefetch()
     */
    @Override
    public void prefetch() throws IllegalStateTransition {
        // Allowed from INITIALIZED or STOPPED; the worker decodes until the buffer is full and
        // then switches to PAUSED.
        setState(State.PREFETCHING);
    }

    @Override
    public void play() throws IllegalStateTransition {
        // Allowed from PREFETCHING, PAUSED, INITIALIZED or STOPPED.
        setState(State.PLAYING);
    }

    @Override
    public void pause() throws IllegalStateTransition {
        setState(State.PAUSED);
    }

    /**
     * Ignored in every state except PLAYING and PAUSED.
     */
    @Override
    public void rewind() {
        switch (state) {
        case PLAYING:
        case PAUSED:
            // rewind immediately while playing.
            commitJob(rewindWhilePlayingOrPausedJob, true);
            break;
        default:
        }
    }

    /**
     * Runs on the worker thread. After a successful seek, buffered frames are flushed and the
     * clock is shifted by the jump. Example: clock at 5,000,000 µs and seek landing at 30,000,000
     * µs gives addToOffset(25,000,000). A result of -1 leaves everything unchanged.
     */
    private synchronized void performPendingSeek() {
        double seekTarget = pendingSeekTarget;
        pendingSeekTarget = -1;
        if (seekTarget != -1) {
            long posMicros = jvideo.seek(seekTarget);
            if (posMicros != -1) {
                flushProcessors();
                isAtEnd = false;
                clock.addToOffset(posMicros - clock.getMicroseconds(0));
            }
        }
    }

    @Override
    public void seek(double seconds) {
        // Targets outside 0 to the media duration are ignored; otherwise the worker is started or
        // woken to perform the seek.
        if (seconds >= 0.0 && seconds <= jvideo.getDuration()) {
            pendingSeekTarget = seconds;
            ensureFurtherStep(true, false);
        }
    }

    @Override
    public void seekRelative(double relative) {
        // Fraction of the duration: 0.25 on 120 s media seeks to 30 s. Values outside 0 to 1 are
        // ignored.
        if (relative >= 0.0 && relative <= 1.0) {
            seek(relative * jvideo.getDuration());
        }
    }


    /**
     * Without ensureNextStepNecessary the job only runs once some other call wakes or starts the
     * worker.
     */
    public void commitJob(Runnable job, boolean ensureNextStepNecessary) {
        jobQueue.add(job);
        if (ensureNextStepNecessary) {
            ensureFurtherStep(true, false);
        }
    }

    @Override
    public void stop() throws IllegalStateTransition {
        // Allowed from PREFETCHING, PLAYING, PAUSED or INITIALIZED.
        setState(State.STOPPED);
    }

    private void rewindAfterStop(boolean ensureNextStepNecessary) {
        commitJob(rewindAfterStopJob, ensureNextStepNecessary);
    }

    @Override
    public void dispose() {
        try {
            setState(State.DISPOSED);
        } catch (IllegalStateTransition e) {}
    }

    @Override
    public void toggle() throws IllegalStateTransition {
        // Holds the reentrant write lock across the check and the transition, so the state cannot
        // change between them.
        Lock l = stateLock.writeLock();
        l.lock();
        try {
            switch (state) {
            case PLAYING:
                pause(); break;

            default:
                play(); break;
            }
        } finally {
            l.unlock();
        }
    }

    @Override
    public void setLooping(boolean looping) {
        clock.setLooping(looping);
    }

    /**
     * @return the looping
     */
    @Override
    public boolean isLooping() {
        return clock.isLooping();
    }

    @Override
    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    @Override
    public boolean isReady() {
        // True in states where media and processors are set up, whether running or not.
        switch (state) {
        case PREFETCHING :
        case PLAYING :
        case PAUSED :
        case STOPPED :
        case INITIALIZED:
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean isPaused() {
        return state == State.PAUSED;
    }

    @Override
    public boolean isStopped() {
        return state == State.STOPPED;
    }

    @Override
    public <T> T doInLockedState(Callable<T> callable) throws Exception {
        Lock l = stateLock.readLock();
        l.lock();
        try {
            return callable.call();
        } finally {
            l.unlock();
        }
    }

    public State getState() {
        return state;
    }

    @Override
    public boolean isPrefetching() {
        return state == State.PREFETCHING;
    }

    @Override
    public Media getMedia() {
        return jvideo.getMedia();
    }

}
