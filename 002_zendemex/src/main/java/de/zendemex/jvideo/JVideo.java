/*
 * Decodes media through a native context whose handle is kept in mediaContext, and hands the
 * results to a MediaListener as reusable video frames and audio buffer carriers. openFile (by path
 * or through a MediaDataInputProvider) reads the stream indices, picture format, size and frame
 * rate, then calls the listener's initialize methods. Each processNextDataPacket call then either
 * reads and sends a new packet to the decoder, or receives one more frame from the packet already
 * sent, and routes it to processVideoFrame or processAudioFrame. Video frames circulate through a
 * bounded queue: decoding takes them and consumers put them back with release.
 * processNextDataPacket, dispose, open, close, seek and the request methods take fileLock first
 * and then the object monitor. The static init must run once to load the native libraries before
 * any native call.
 */
package de.zendemex.jvideo;

import de.zendemex.jvideo.video.gl.YUVTextureVideoFrameBuffer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;

/**
 * One object serves as Media, VideoStream and AudioStream at once; getVideoStream and
 * getAudioStream return this only when the matching stream index has been set by openFile.
 */
public class JVideo implements VideoStream, AudioStream, Media {

    /**
     * Lets the caller decide how a native library is loaded; init passes each name in list order,
     * ending with jvideo.
     */
    public static interface LibraryCallback {
        public void loadLibrary(String libName);
    }
    
    private static final int INT_FRAME_NUM_START_VALUE = -16;

    private static final Logger LOGGER = Logger.getLogger(JVideo.class.getCanonicalName());

    /**
     * Reads the system property de.zendemex.jvideo.videoFrameQueueLength, default 20; this is how
     * many DefaultVideoFrame objects circulate and so how many decoded frames consumers can hold
     * at once.
     */
    private static final int VIDEO_FRAME_QUEUE_LENGTH = Integer.getInteger("de.zendemex.jvideo.videoFrameQueueLength", 20);
    /**
     * With a pool of exactly one frame, updateYUVDataBuffer skips its copy and hands the buffers
     * from getPictureData straight to the data buffer.
     */
    private static final boolean USE_DIRECT_VIDEO_FRAME_BUFFER = VIDEO_FRAME_QUEUE_LENGTH == 1;

    private static boolean initialized = false;

    /**
     * A second call does nothing once initialized is set. If the OS is unsupported, or the
     * callback throws, initialized stays false and a later call tries again from the first
     * library.
     */
    public static synchronized void init(LibraryCallback callback) {
        if (!initialized) {
            String[] libList = null;
            String sysOsName = System.getProperty("os.name").toLowerCase();
            // The OS is chosen by a prefix of the lower-cased os.name; macOS loads only jvideo,
            // the other two load the listed libraries before jvideo.
            if (sysOsName.startsWith("windows")) {
                libList = new String[]{
                    "avutil-55", "avresample-3", "swresample-2", "avcodec-57", "avformat-57",
                    "swscale-4", "jvideo"
                };
            }
            else if (sysOsName.startsWith("linux")) {
                libList = new String[]{
                    "avutil", "avresample", "swresample", "avcodec", "avformat",
                    "swscale", "jvideo"
                };
            }
            else if (sysOsName.startsWith("mac os x")) {
                libList = new String[]{"jvideo"};
            }
            else {
                throw new Error("unsupported os :" + sysOsName);
            }
            for (String lib : libList) {
                callback.loadLibrary(lib);
            }
            // init() is itself native, so it can only run after the loop has loaded jvideo.
            init();
            initialized = true;
        }
    }

    /**
     * Non-static inner class, so each frame reads its JVideo's mediaContext and returns itself to
     * that object's videoFrameQueue. A frame object is reused: updateParameters stores the
     * metadata and marks both buffers dirty, and the pixel data is only fetched when
     * updateRGBDataBuffer or updateYUVDataBuffer is called. Those read through mediaContext at
     * call time rather than from anything stored in the frame.
     */
    public class DefaultVideoFrame implements RawVideoFrame {
        private int frameNumber;
        private int width;
        private int height;
        private Ratio sampleAspectRatio;
        private long posMicros;
        private PixelFormat pixelFormat = null;

        private DefaultRGBDataBuffer rgbDataBuffer = null;
        private DefaultYUVDataBuffer yuvDataBuffer = null;
        private boolean rgbBufferDirty = true;
        private boolean yuvBufferDirty = true;
        private Semaphore semaphore = new Semaphore(1);

        @Override
        public int getFrameNumber() {
            return frameNumber;
        }

        /**
         * Called by processVideoFrame for each decoded picture; setting both dirty flags makes the
         * get methods throw until the matching update is called for this picture.
         */
        void updateParameters(int frameNumber, int width, int height, long posMicros,
                              PixelFormat pixelFormat, Ratio sampleAspectRatio) {
            this.frameNumber = frameNumber;
            this.width = width;
            this.height = height;
            this.posMicros = posMicros;
            this.pixelFormat = pixelFormat;
            this.sampleAspectRatio = sampleAspectRatio;
            rgbBufferDirty = true;
            yuvBufferDirty = true;
        }

        @Override
        public RGBDataBuffer getRGBDataBuffer() {
            if (rgbBufferDirty) {
                throw new IllegalStateException("Buffer is dirty - did you call updateRGBDataBuffer before getRGBDataBuffer?");
            }
            return rgbDataBuffer;
        }

        @Override
        public void updateRGBDataBuffer() {
            // Created lazily on first use and kept across reuses of the frame, so its ByteBuffer
            // can be reused too.
            if (rgbDataBuffer == null) {
                rgbDataBuffer = new DefaultRGBDataBuffer(this);
            }
            if (rgbBufferDirty) {
                int rgbBufferSize = getRGBBufferSize(getWidth(), getHeight());
                ByteBuffer b = rgbDataBuffer.getBuffer();
                // A new buffer is allocated only when there is none or it is too small; after a
                // 1920x1080 frame, a 1280x720 frame reuses the larger buffer. The native call
                // returns an aligned view of the fresh buffer using the data buffer's alignment.
                if (b == null || b.capacity() < rgbBufferSize) {
                    b = ByteBuffer.allocateDirect(rgbBufferSize);
                    b = createAlignedSubordinatedBuffer(b, rgbDataBuffer.getAlignment());
                }
                // The native call writes the RGB picture into b and returns the line size that is
                // stored with the buffer.
                int lineSize = getPictureRGBData(mediaContext, b);
                rgbDataBuffer.update(b, rgbBufferSize, lineSize);
                rgbBufferDirty = false;
            }
        }

        @Override
        public YUVDataBuffer getYUVDataBuffer() {
            if (yuvBufferDirty) {
                throw new IllegalStateException("Buffer is dirty - did you call updateYUVDataBuffer before getYUVDataBuffer?");
            }
            return yuvDataBuffer;
        }

        @Override
        public void updateYUVDataBuffer() {
            if (yuvDataBuffer == null) {
                yuvDataBuffer = new DefaultYUVDataBuffer(this);
            }

            if (yuvBufferDirty) {
                // Planes 1 and 2 have height / divider rows. With line size 960 on plane 1, height
                // 1080 and divider 2, the plane size is 960 * 1080 / 2 = 518400 bytes; plane 0
                // always uses the full height.
                int chromaDividerY = YUVTextureVideoFrameBuffer.getDividerY(pixelFormat);
                for (int i = 0; i < 3; i++) {
                    int lineSize = getPictureLineSize(mediaContext, i);
                    int bufferSize = lineSize * getHeight();
                    if (i > 0) {
                        bufferSize /= chromaDividerY;
                    }

                    // Returns a buffer over plane i of bufferSize bytes, or null, which the copy
                    // below tolerates.
                    ByteBuffer buffer = getPictureData(mediaContext, i, bufferSize);
                    // With more than one pooled frame, several frames can be alive while decoding
                    // goes on, so each plane is copied into memory the frame owns.
                    if (!USE_DIRECT_VIDEO_FRAME_BUFFER) {
                        ByteBuffer copyBuffer = yuvDataBuffer.getData(i);
                        // The copy buffer is reused unless missing or smaller than the plane; a
                        // null source leaves its earlier contents (zeros for a new buffer) in
                        // place.
                        if (copyBuffer == null || copyBuffer.capacity() < bufferSize) {
                            copyBuffer = ByteBuffer.allocateDirect(bufferSize);
                        } else {
                            copyBuffer.rewind();
                        }
                        if (buffer != null) {
                            copyBuffer.put(buffer);
                        }
                        // Rewinding puts the position back to 0 so the consumer reads the plane
                        // from its start.
                        copyBuffer.rewind();
                        buffer = copyBuffer;
                    }
                    yuvDataBuffer.update(i, buffer, lineSize);
                }
                yuvBufferDirty = false;
            }
        }

        /**
         * True only after updateRGBDataBuffer has run since the last updateParameters.
         */
        @Override
        public boolean hasRGBDataBuffer() {
            return !rgbBufferDirty;
        }

        @Override
        public boolean hasYUVDataBuffer() {
            return !yuvBufferDirty;
        }

        @Override
        public long getPosMicros() {
            return posMicros;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public Ratio getSampleAspectRatio() {
            return sampleAspectRatio;
        }

        @Override
        public PixelFormat getPixelFormat() {
            return pixelFormat;
        }

        /**
         * Returns the frame to the pool, which wakes a decoder blocked in take. offer does not
         * block; when the queue is already full the frame is simply not added.
         */
        @Override
        public void release() {
            videoFrameQueue.offer(this);
        }
    }

    /**
     * Filled to capacity with new frames by resetStateVars; processVideoFrame takes from it,
     * release puts back.
     */
    private BlockingQueue<DefaultVideoFrame> videoFrameQueue =
            new ArrayBlockingQueue<DefaultVideoFrame>(VIDEO_FRAME_QUEUE_LENGTH);
    private String currentFile = null;
    /**
     * -1 means the file has no such stream; hasAudio and hasVideo test for a value of 0 or more.
     */
    private int audioStreamIndex = -1;
    private int videoStreamIndex = -1;
    /**
     * Native handle created in the constructor and destroyed in dispose; every native call here
     * that takes a context is passed this value.
     */
    protected final long mediaContext;
    private MediaListener mediaListener = null;
    private PixelFormat pixelFormat;
    /**
     * Held around whole open, close, seek and decode steps together with the object monitor, taken
     * in that order; both are reentrant, so openFile may call closeFile while holding them.
     */
    private final ReentrantLock fileLock = new ReentrantLock();
    /**
     * Stream of the packet currently sent to the decoder. A negative value makes the next decode
     * step read a new packet; otherwise it keeps receiving frames from the same packet until
     * receiveFrame fails.
     */
    private int actualStreamIndex;
    /**
     * Set from the frame rate in openFile: 25 fps gives 1000000 / 25 = 40000 microseconds.
     */
    private long averageFrameDurationMicros = 0;
    private double duration;
    private MediaDataInputProvider mediaDataInputProvider = null;
    private final MediaPlayer mediaPlayer;
    private int width;
    private int height;
    private Ratio sampleAspectRatio = null;

    @Override
    public long getAverageFrameDurationMicros() {
        return averageFrameDurationMicros;
    }

    public JVideo(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // The context must exist before resetStateVars, since resetInputStateVars passes it to
        // resetRequests.
        mediaContext = createMediaContext();
        resetStateVars();
    }

    /**
     * setMediaListener is package-private, so this constructor is where outside callers supply the
     * listener that openFile and processNextDataPacket call.
     */
    public JVideo(MediaPlayer mediaPlayer, MediaListener listener) {
        this(mediaPlayer);
        setMediaListener(listener);
    }

    /**
     * Closes the file and then destroys the native context under both locks; mediaContext is
     * final, so the object cannot get a new context afterwards.
     */
    @Override
    public void dispose() {
        fileLock.lock();
        try {
            synchronized (this) {
                closeFile();
                destroyMediaContext(mediaContext);
            }
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Performs one decode step and returns false only when getNextDataFrame reports -1, the end of
     * the data. Any other negative result leaves actualStreamIndex negative and returns true, so
     * the next call simply reads again. Throws IllegalStateException without a listener or open
     * file; an interrupt while waiting for a free video frame is thrown to the caller.
     */
    public boolean processNextDataPacket() throws InterruptedException {
        boolean fileEndReached = false;
        fileLock.lock();
        try {
            if (mediaListener == null) {
                throw new IllegalStateException("need media listener");
            }
            assertCurrentFile();
            synchronized (this) {
                if (actualStreamIndex < 0) {
                    actualStreamIndex = getNextDataFrame(mediaContext);
                    fileEndReached = actualStreamIndex == -1;
                    if (actualStreamIndex >= 0) {
                        // After a successful send the first frame is received right away; a failed
                        // send drops the packet by clearing the index.
                        if (sendPacket(mediaContext, actualStreamIndex) >= 0) {
                            processFrame();
                        } else {
                            actualStreamIndex = -1;
                        }
                    }
                } else {
                    // A packet is still current, so this fetches its next frame.
                    processFrame();
                }
            }
        } finally {
            fileLock.unlock();
        }
        return !fileEndReached;
    }

    private boolean isValidStream(int streamIndex) {
        return streamIndex >= 0 &&
               (streamIndex == audioStreamIndex ||
                streamIndex == videoStreamIndex);
    }

    /**
     * Only video waits here; audio relies on the carriers the listener hands out.
     */
    private void waitUntilProcessingIsReady(int streamIndex) throws InterruptedException {
        if (streamIndex == videoStreamIndex) {
            // Takes a free frame and puts it straight back. This blocks video decoding until a
            // consumer has released at least one frame, without using it up. An interrupt is
            // passed on to the caller, so decoding can be stopped; the packet stays current.
            DefaultVideoFrame videoFrame = videoFrameQueue.take();
            videoFrameQueue.offer(videoFrame);
        }
    }

    /**
     * On success the index stays set, so the next call asks the same packet for another frame; a
     * failed receive, or a frame of a stream that is neither audio nor video, clears it so a new
     * packet is read.
     */
    private void processFrame() throws InterruptedException {
        waitUntilProcessingIsReady(actualStreamIndex);
        if (receiveFrame(mediaContext, actualStreamIndex) >= 0) {
            if (actualStreamIndex == videoStreamIndex) {
                processVideoFrame();
            } else if (actualStreamIndex == audioStreamIndex) {
                processAudioFrame();
            } else {
                actualStreamIndex = -1;
            }
        } else {
            actualStreamIndex = -1;
        }
    }

    /**
     * Fills one carrier from the listener with the decoded audio; a null carrier means the frame
     * is dropped. The finally block hands the carrier to handleNewData only when the native
     * conversion succeeded, and frees it otherwise, also when an exception escapes.
     */
    private void processAudioFrame() {
        AudioBufferCarrier audioBufferCarrier = null;
        boolean newValidAudioData = false;
        try {
            audioBufferCarrier = mediaListener.getNextAudioBufferCarrier();
            if (audioBufferCarrier != null) {
                int audioBufferSize = getAudioBufferSizeInBytes(mediaContext);
                // The carrier gets a new AudioBuffer only when it has none or its capacity is
                // below the size the native side reports.
                if (audioBufferCarrier.getAudioBuffer() == null ||
                        audioBufferCarrier.getAudioBuffer().getBuffer().capacity() < audioBufferSize) {
                    audioBufferCarrier.setAudioBuffer(new AudioBuffer(audioBufferSize));
                }
                ByteBuffer buffer = audioBufferCarrier.getAudioBuffer().getBuffer();
                int size = getAudioData(mediaContext, buffer, buffer.capacity());
                if (size >= 0) {
                    buffer.rewind();
                    // The limit marks the bytes actually written, since the buffer may be larger
                    // than the frame.
                    buffer.limit(size);
                    newValidAudioData = true;
                } else {
                    LOGGER.warning("audio buffer conversion failed!");
                }
                audioBufferCarrier.setPosMicros(getFramePosMicros(mediaContext, audioStreamIndex));
                // Bytes are divided by channels and then by bytes per sample: 4096 bytes, 2
                // channels, 16 bits gives 4096 / 2 / 2 = 1024 samples, and at 44100 Hz 1000000 *
                // 1024 / 44100 = 23219 microseconds.
                int sampleCount = (size / getChannelCount() / (getSampleSizeInBits() / 8));
                audioBufferCarrier.setDurationMicros(1000000L * sampleCount / (long) getSampleRate());
            }
        } finally {
            if (audioBufferCarrier != null) {
                if (newValidAudioData) {
                    audioBufferCarrier.handleNewData();
                } else {
                    audioBufferCarrier.free();
                }
            }
        }
    }

    /**
     * Blocks in take until a frame is free, fills its metadata and hands it to the listener while
     * holding the monitor; the listener fetches pixel data and later calls release. On interrupt
     * the frame goes back to the pool and the thread's interrupt flag is set again.
     */
    private void processVideoFrame() {
        DefaultVideoFrame videoFrame = null;
        try {
            videoFrame = videoFrameQueue.take();
            synchronized (this) {
                // The frame number is set to 0 here, so getFrameNumber of these frames returns 0.
                videoFrame.updateParameters(0,
                                            getVideoFrameWidth(mediaContext),
                                            getVideoFrameHeight(mediaContext),
                                            getFramePosMicros(mediaContext, videoStreamIndex),
                                            pixelFormat, sampleAspectRatio);
                mediaListener.newVideoFrame(videoFrame);
                // A listener that filled neither buffer gets a warning logged, since the picture
                // was never read.
                if (!videoFrame.hasRGBDataBuffer() && !videoFrame.hasYUVDataBuffer()) {
                    LOGGER.warning("Video frame has not been processed. Sure?");
                }
            }
        } catch (InterruptedException ex) {
            if (videoFrame != null) {
                videoFrameQueue.offer(videoFrame);
            }
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Caches the size and sample aspect of the video stream for the VideoStream getters; the
     * native call fills the two-element array from which the Ratio is built.
     */
    private void updateVideoDimensions() {
        width = getVideoFrameWidth(mediaContext);
        height = getVideoFrameHeight(mediaContext);
        int[] sampleAspect = new int[2];
        getVideoSampleAspect(mediaContext, sampleAspect);
        sampleAspectRatio = new Ratio(sampleAspect);
    }

    static native ByteBuffer createAlignedSubordinatedBuffer(ByteBuffer buffer, int aligment);

    /**
     * Clears currentFile, closes the native file and resets all state, which refills the frame
     * pool and clears the audio format requests. Requests made through the request methods
     * therefore last only until the next close, including the close inside a reopen.
     */
    public void closeFile() {
        fileLock.lock();
        try {
            synchronized (this) {
                currentFile = null;
                closeFile(mediaContext);
                resetStateVars();
            }
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * The stored provider is what readPacket, the callback-style seek and reset use.
     */
    private void setMediaInputProvider(MediaDataInputProvider mediaDataInputProvider) {
        this.mediaDataInputProvider = mediaDataInputProvider;
    }

    /**
     * name only identifies the input for currentFile and messages; data is read through the
     * provider.
     */
    public void openDataInput(String name, MediaDataInputProvider p) throws InterruptedException, IOException {
        openFile(name, p, false);
    }

    public void openFile(File f) throws InterruptedException, IOException {
        openFile(f.getPath(), null, false);
    }

    /**
     * An open replaces any current file. With rewind set, used by reset, the provider is first
     * moved back to its start. The native side is told to use I/O callbacks and whether seeking is
     * possible, judged by whether the provider is a SeekableMediaDataInputProvider.
     */
    private void openFile(String f, MediaDataInputProvider provider, boolean rewind) throws InterruptedException, IOException {
        fileLock.lock();
        try {
            synchronized (this) {
                if (currentFile != null) {
                    closeFile();
                }
                setMediaInputProvider(provider);
                if (provider != null) {
                    if (rewind) {
                        provider.rewind();
                    }
                    useIOCallbacks(mediaContext, provider instanceof SeekableMediaDataInputProvider);
                }
                // On failure the state is reset and an IOException names the input.
                if (openFile(mediaContext, f, provider != null) < 0) {
                    resetStateVars();
                    throw new IOException("could not open media file " + f);
                }
                // The close above always leaves currentFile null, so for a non-null name this
                // block runs on every successful open, reset included, and reads all stream data
                // again.
                if (currentFile != f) {
                    videoStreamIndex = getVideoStreamIndex(mediaContext);
                    audioStreamIndex = getAudioStreamIndex(mediaContext);
                    currentFile = f;
                    int format = getVideoFrameFormat(mediaContext);
                    if (format != -1) {
                        // The native value is used as an ordinal of PixelFormat; -1 means no
                        // picture format, so the video size and format are cleared.
                        pixelFormat = PixelFormat.values()[format];
                        updateVideoDimensions();
                    } else {
                        resetVideoStateVars();
                    }
                    double fps = getFrameRate();
                    // A negative frame rate closes the file and throws
                    // UnsupportedOperationException rather than IOException.
                    if (fps < 0) {
                        closeFile();
                        throw new UnsupportedOperationException("unsupported video format or buggy video : broken frame rate in " + f);
                    }
                    // 29.97 fps gives (long) (1000000 / 29.97) = 33366; a rate of exactly 0 gives
                    // Infinity, which the cast turns into Long.MAX_VALUE.
                    averageFrameDurationMicros = (long) (1000000 / fps);
                    duration = getDuration(mediaContext);
                    if (hasVideo()) {
                        // The listener is called while both locks are held, after all stream data
                        // above has been set.
                        mediaListener.initializeVideo(this);
                    }
                    if (hasAudio()) {
                        mediaListener.initializeAudio(this);
                    }
                }
            }
        } catch (JVideoError e) {
            throw new IOException(e);
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Frames still held by consumers are not in the queue, so new frames fill the space; when such
     * an old frame is released later, offer ignores it if the queue is full again.
     */
    private void resetStateVars() {
        resetFileState();
        resetInputStateVars();
        resetVideoStateVars();
        while (videoFrameQueue.remainingCapacity() > 0) {
            videoFrameQueue.offer(new DefaultVideoFrame());
        }
    }

    private void resetFileState() {
        currentFile = null;
        duration = 0;
        videoStreamIndex = -1;
        audioStreamIndex = -1;
    }

    private void resetInputStateVars() {
        actualStreamIndex = -1;
        resetRequests(mediaContext);
    }

    private void resetVideoStateVars() {
        width = 0;
        height = 0;
        pixelFormat = null;
    }

    /**
     * Builds an AudioFormat with bigEndian false from the native rate, bits, channels and
     * signedness; returns null when there is no audio or the samples are not integers.
     */
    private AudioFormat calcAudioFormat() {
        if (hasAudio()) {
            if (getAudioIsInteger(mediaContext)) {
                return new AudioFormat(getAudioRate(mediaContext), getAudioBits(mediaContext),
                        getAudioChannels(mediaContext), getAudioIsSigned(mediaContext), false);
            } else {
                // non integer not supported
                LOGGER.severe("non integer audio samples are not yet supported. (in " + getCurrentFile() + ")");
            }
        }
        return null;
    }

    private void assertCurrentFile() {
        if (!hasCurrentFile()) {
            throw new IllegalStateException("no current file. open one first!");
        }
    }

    public boolean hasCurrentFile() {
        return currentFile != null;
    }

    public String getCurrentFile() {
        return currentFile;
    }

    @Override
    public boolean hasVideo() {
        return videoStreamIndex >= 0;
    }

    @Override
    public boolean hasAudio() {
        return audioStreamIndex >= 0;
    }

    /**
     * Reopens the same name with the same provider, asking the provider to rewind first.
     */
    public void reset() throws InterruptedException, IOException {
        openFile(currentFile, mediaDataInputProvider, true);
    }

    /**
     * Reopens only when seek(0) found a position; seek(0) decodes toward 0 minus one average frame
     * duration, for example -40000, so the first decoded frame already passes.
     */
    public void rewind() throws InterruptedException, IOException {
        if (seek(0) != -1) {
            reset();
        }
    }

    /**
     * Position of the last decoded frame, taken from the video stream when there is one, otherwise
     * from audio; -1 without either.
     */
    public long getPosMicros() {
        if (videoStreamIndex != -1) {
            return getFramePosMicros(mediaContext, videoStreamIndex);
        }
        if (audioStreamIndex != -1) {
            return getFramePosMicros(mediaContext, audioStreamIndex);
        }
        return -1;
    }

    /**
     * Seeks natively, then decodes forward without the listener to one average frame before the
     * target: seconds 10 with 40000 microseconds per frame decodes until a frame passes 9960000.
     * Returns that frame's position, or -1 when the native seek fails or no frame passes the
     * target.
     */
    public long seek(double seconds) {
        long posMicros = -1;
        fileLock.lock();
        try {
            synchronized(this) {
                if (seek(mediaContext, seconds) == 0) {
                    posMicros = quickDecodeTo((long) (seconds * 1e6 - getAverageFrameDurationMicros()));
                } else {
                    LOGGER.severe("Seeking to " + seconds + " failed");
                }
            }
        } finally {
            fileLock.unlock();
        }

        return posMicros;
    }

    /**
     * Same packet and frame loop as processNextDataPacket, but with no listener and no wait for
     * free frames; returns the position of the first video or audio frame strictly past the
     * target, or -1 at end of data. It takes no lock itself; seek calls it holding both.
     * actualStreamIndex keeps the stream of the returned frame, so the next decode step continues
     * with that packet.
     */
    public long quickDecodeTo(long targetPosMicros) {
        long videoPosMicros = -1;
        long audioPosMicros = -1;
        actualStreamIndex = -1;
        boolean breakIfVideoReachedTarget = true;
        boolean breakIfAudioReachedTarget = true;
        while (true) {
            if (actualStreamIndex < 0) {
                actualStreamIndex = getNextDataFrame(mediaContext);
                // -1 ends the search; other negative results fall through and the loop reads
                // another packet.
                if (actualStreamIndex == -1) {
                    break;
                }
                if (actualStreamIndex >= 0) {
                    if (sendPacket(mediaContext, actualStreamIndex) < 0) {
                        actualStreamIndex = -1;
                    }
                }
            } else {
                if (receiveFrame(mediaContext, actualStreamIndex) >= 0) {
                    if (actualStreamIndex == videoStreamIndex) {
                        videoPosMicros = getFramePosMicros(mediaContext, videoStreamIndex);
                        if (breakIfVideoReachedTarget && videoPosMicros > targetPosMicros) {
                            return videoPosMicros;
                        }
                    } else if (actualStreamIndex == audioStreamIndex) {
                        audioPosMicros = getFramePosMicros(mediaContext, audioStreamIndex);
                        if (breakIfAudioReachedTarget && audioPosMicros > targetPosMicros) {
                            return audioPosMicros;
                        }
                    } else {
                        actualStreamIndex = -1;
                    }
                } else {
                    actualStreamIndex = -1;
                }
            }
        }
        return -1;
    }
    
    /**
     * Reads up to size bytes from the provider into buffer at offset and returns the provider's
     * result; the isLoggable check avoids building the message when FINE is off.
     */
    private int readPacket(ByteBuffer buffer, int offset, int size) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("readPacket: " + buffer + " " + offset + " " + size);
        }
        return mediaDataInputProvider.read(buffer, offset, size);
    }
    
    /**
     * Maps a seek request onto the provider: size true returns the total size, and whence 0, 1 and
     * 2 choose seek, seekRel and seekEnd as in the C SEEK_SET, SEEK_CUR and SEEK_END convention.
     * Returns 0 on success, -1 otherwise, and force only appears in the log. The casts require a
     * SeekableMediaDataInputProvider.
     */
    private long seek(long pos, int whence, boolean size, boolean force) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("seek: " + pos + " " + whence + " " + size + " " + force);
        }
        if (size) {
            return ((SeekableMediaDataInputProvider)mediaDataInputProvider).getSize();
        }
        boolean ret = false;
        switch (whence) {
            case 0:
                ret =  ((SeekableMediaDataInputProvider)mediaDataInputProvider).seek(pos);   
                break;
            case 1:
                ret =  ((SeekableMediaDataInputProvider)mediaDataInputProvider).seekRel(pos);
                break;
            case 2:
                ret =  ((SeekableMediaDataInputProvider)mediaDataInputProvider).seekEnd(pos);
                break;
            default: break;
        }
        return ret ? 0 : -1;
    }

    private static native void init();

    private native synchronized long createMediaContext();

    private synchronized static native void destroyMediaContext(long context);

    private synchronized static native int openFile(long context, String fileName, boolean hasDataInput);

    private synchronized static native void closeFile(long context);
    
    private synchronized native void useIOCallbacks(long context, boolean seekable);

    private static native int getVideoFrameFormat(long context);

    /**
     * plane is 0 to 2 as used by updateYUVDataBuffer; size is the plane's byte length computed
     * there.
     */
    protected static native ByteBuffer getPictureData(long context, int plane, int size);
    
    protected static native int getPictureLineSize(long context, int plane);

    protected static native int getPictureRGBData(long context, ByteBuffer buffer);

    /**
     * Gives the byte size that updateRGBDataBuffer allocates for a picture of the given size.
     */
    public native static int getRGBBufferSize(int width, int height);

    /**
     * Asks the native context each time; openFile treats a negative result as a broken file.
     */
    @Override
    public synchronized double getFrameRate() {
        return getFrameRate(mediaContext);
    }

    MediaListener getMediaListener() {
        return mediaListener;
    }

    void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    private static native int getVideoFrameWidth(long context);

    private static native int getVideoFrameHeight(long context);

    private static native void getVideoSampleAspect(long context, int[] sampleAspect);

    private static native int getNextDataFrame(long context);

    private static native int seek(long context, double seconds);

    private static native long quickDecodeMedia(long context, double seconds);

    private static native int sendPacket(long context, int streamIndex);

    private static native int receiveFrame(long context, int streamIndex);

    private native int getVideoStreamIndex(long context);

    private native int getAudioStreamIndex(long context);

    private static native float getAudioRate(long context);

    private static native int getAudioBits(long context);

    private static native int getAudioChannels(long context);

    private static native boolean getAudioIsSigned(long context);

    private static native boolean getAudioIsInteger(long context);
    
    private static native boolean getAudioIsPlanar(long context);

    private static native int getPacketStreamIndex(long context);

    private static native long getPacketPosMicros(long context);

    private static native long getFramePosMicros(long context, int streamIndex);

    private static native int getFrameNumber(long context, int streamIndex);

    private static native double getFrameRate(long context);

    private static native int getAudioData(long context, ByteBuffer buffer, int size);

    private static native int getAudioBufferSizeInBytes(long context);

    private static native void resetRequests(long context);

    private static native void setRequestedAudioChannels(long context, int channels);
    
    private static native void setRequestedAudioSampleInteger(long context, int isInteger);
    
    private static native void setRequestedAudioSamplePlanar(long context, int isPlanar);
 
    private static native void setRequestedAudioSampleRate(long context, int sampleRate);
    
    private static native void setRequestedAudioSampleSigned(long context, int isSigned);
    
    private static native void setRequestedAudioSampleSizeInBits(long context, int sampleSizeInBits);

    private static native double getDuration(long context);

    //  Media
    
    @Override
    public double getDuration() {
        // Cached from the native context in openFile; resetFileState sets it to 0.
        return duration;
    }

    @Override
    public String getName() {
        return getCurrentFile();
    }

    @Override
    public Media getMedia() {
        return this;
    }

    @Override
    public VideoStream getVideoStream() {
        return hasVideo() ? this : null;
    }

    @Override
    public AudioStream getAudioStream() {
        return hasAudio() ? this : null;
    }

    @Override
    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    //  VideoStream

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Ratio getSampleAspectRatio() {
        return sampleAspectRatio;
    }

    //  AudioStream

    @Override
    public void requestChannelCount(int channels) {
        fileLock.lock();
        try {
            synchronized (this) {
                setRequestedAudioChannels(mediaContext, channels);
            }
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    public void requestSampleIsInteger(boolean isInteger) {
        fileLock.lock();
        try {
            synchronized (this) {
                setRequestedAudioSampleInteger(mediaContext, isInteger ? 1 : 0);
            }
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    public void requestSampleIsPlanar(boolean isPlanar) {
        fileLock.lock();
        try {
            synchronized (this) {
                setRequestedAudioSamplePlanar(mediaContext, isPlanar ? 1 : 0);
            }
        } finally {
            fileLock.unlock();
        }
    }
    
    @Override
    public void requestSampleIsSigned(boolean isSigned) {
        fileLock.lock();
        try {
            synchronized (this) {
                setRequestedAudioSampleSigned(mediaContext, isSigned ? 1 : 0);
            }
        } finally {
            fileLock.unlock();
        }
    }
    
    @Override
    public void requestSampleRate(int sampleRate) {
        fileLock.lock();
        try {
            synchronized (this) {
                setRequestedAudioSampleRate(mediaContext, sampleRate);
            }
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    public void requestSampleSizeInBits(int sampleSizeInBits) {
        fileLock.lock();
        try {
            synchronized (this) {
                setRequestedAudioSampleSizeInBits(mediaContext, sampleSizeInBits);
            }
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    public int getChannelCount() {
        if (!hasAudio()) {
            throw new IllegalStateException("JVideo has no audio (in " + currentFile + ")");
        }

        return getAudioChannels(mediaContext);
    }

    @Override
    public float getSampleRate() {
        if (!hasAudio()) {
            throw new IllegalStateException("JVideo has no audio (in " + currentFile + ")");
        }

        return getAudioRate(mediaContext);
    }

    @Override
    public int getSampleSizeInBits() {
        if (!hasAudio()) {
            throw new IllegalStateException("JVideo has no audio (in " + currentFile + ")");
        }

        return getAudioBits(mediaContext);
    }

    @Override
    public boolean isSampleInteger() {
        if (!hasAudio()) {
            throw new IllegalStateException("JVideo has no audio (in " + currentFile + ")");
        }

        return getAudioIsInteger(mediaContext);
    }
    
    @Override
    public boolean isSamplePlanar() {
        if (!hasAudio()) {
            throw new IllegalStateException("JVideo has no audio (in " + currentFile + ")");
        }

        return getAudioIsPlanar(mediaContext);
    }

    @Override
    public boolean isSampleSigned() {
        if (!hasAudio()) {
            throw new IllegalStateException("JVideo has no audio (in " + currentFile + ")");
        }

        return getAudioIsSigned(mediaContext);
    }
}
