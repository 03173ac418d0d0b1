/*
 * Manages a recycle pool of frame buffers for a video stream. On each update it selects, from the
 * queued frames, the one whose position best matches the player clock and holds it as the current
 * frame. Subclasses create the buffers and handle incoming raw frames, and update consumes the
 * pool's valid queue, laying back passed-over frames as spare. Volatile flags record the stopped,
 * disposed and buffer-disposed states: play or pause clear all of them, dispose sets disposed and
 * releases every spare buffer, and init flushes the pool so frames from an earlier stream are not
 * shown.
 */
package de.zendemex.jvideo.video;

import de.zendemex.clock.Clock;
import de.zendemex.jvideo.RawVideoFrame;
import de.zendemex.jvideo.VideoFrameBuffer;
import de.zendemex.jvideo.VideoFrameProcessor;
import de.zendemex.jvideo.VideoStream;
import de.zendemex.jvideo.util.BlockingRecyclePool;
import de.zendemex.jvideo.util.Disposer;
import de.zendemex.jvideo.util.InstanceFactory;
import de.zendemex.jvideo.util.RecyclePool;

import java.util.logging.Logger;

public abstract class AbstractVideoFrameProcessor<FRAMEBUFFER extends VideoFrameBuffer>
        implements VideoFrameProcessor {
    private final static Logger LOGGER = Logger.getLogger(AbstractVideoFrameProcessor.class.getCanonicalName());
    /**
     * Read from a system property with a default of 20; it sets the pool capacity and the reported
     * upper bound of the queue length.
     */
    protected final static int VIDEO_BUFFER_QUEUE_LENGTH = Integer.getInteger(
            "de.zendemex.jvideo.videoBufferQueueLength", 20);
    /**
     * Delegates to the subclass so the pool creates buffers lazily when spares are needed.
     */
    private InstanceFactory<FRAMEBUFFER> instanceFactory = new InstanceFactory<FRAMEBUFFER>() {
        @Override
        public FRAMEBUFFER newInstance() {
            return createFrameBuffer();
        }
    };
    protected BlockingRecyclePool<FRAMEBUFFER> videoFrameBufferPool = new BlockingRecyclePool<>(VIDEO_BUFFER_QUEUE_LENGTH, instanceFactory);
    protected VideoStream videoStream = null;
    private long averageFrameDuration;
    protected volatile boolean stopped = true;
    protected volatile boolean disposed = false;
    protected volatile boolean buffersDisposed = false;
    protected volatile RecyclePool.PoolItem<FRAMEBUFFER> currentFramePoolItem = null;
    protected boolean keepLastFrame = true;
    /**
     * -1 means no frame has been selected yet; init resets it to this value.
     */
    private long currentPosMicros = -1;
    private boolean showFirstFrameWhilePrefetching;

    @Override
    public boolean init(VideoStream videoStream) {
        this.videoStream = videoStream;
        this.averageFrameDuration = videoStream.getAverageFrameDurationMicros();
        currentPosMicros = -1;
        // so buffered frames will be flushed
        if (currentFramePoolItem != null) {
            // The held item is not in the valid queue, so flush would not reach it; it is laid
            // back explicitly before the flush.
            currentFramePoolItem.layBackAsSpare();
            currentFramePoolItem = null;
        }
        flush();
        return true;
    }

    @Override
    public void play() {
        initAfterDispose();
    }

    @Override
    public void pause() {
        initAfterDispose();
    }

    /**
     * Shared by play and pause, so either one re-enables frame handling after dispose.
     */
    private void initAfterDispose() {
        stopped = false;
        disposed = false;
        buffersDisposed = false;
    }

    @Override
    public void stop() {
        stopped = true;
    }

    protected abstract FRAMEBUFFER createFrameBuffer();

    protected abstract void handleNewVideoFrame(RawVideoFrame videoFrame) throws InterruptedException;

    protected void disposeBuffers() {
        buffersDisposed = true;
        // disposePoolItems clears the creator while draining the pool, so the creator is restored
        // afterwards to let the pool build fresh buffers.
        Disposer.disposePoolItems(videoFrameBufferPool);
        videoFrameBufferPool.setSpareInstanceCreator(instanceFactory);
    }

    @Override
    public void flush() {
        videoFrameBufferPool.flush();
    }

    @Override
    public void update() {
        update(0);
    }
    
    @Override
    public void update(long streamDelayMillis) {
        if (!disposed && videoStream != null) {
            Clock clock = videoStream.getMedia().getPlayer().getClock();
            // Converts the delay to microseconds and subtracts it: a 40 ms delay with the clock at
            // 1000000 gives 960000.
            long offset = -streamDelayMillis * 1000;
            long requestedPosMicros = clock.getMicroseconds(0) + offset;
            
            // A computed position of -1 ends the update without changing the current frame.
            if (requestedPosMicros == -1)
                return;
            
            // The candidate starts as the current frame; the finally block publishes whatever
            // candidate the search ends on.
            RecyclePool.PoolItem<FRAMEBUFFER> candidatePoolItem = currentFramePoolItem;
            long candidatePosMicros = currentPosMicros;
            try {
                for (;;) {
                    try {
                        for (;;) {
                            RecyclePool.PeekedPoolItem<FRAMEBUFFER> peek = videoFrameBufferPool.peek();
                            if (peek == null)
                                return;
                            
                            // get throws FlushedException if a flush happened after the frame was
                            // queued, which restarts the search.
                            long peekPosMicros = peek.get().getPosMicros();
                            
                            // peeked frame lies before the requested position
                            if (peekPosMicros < requestedPosMicros) {
                                // release the previous candidate
                                if (candidatePoolItem != null)
                                    candidatePoolItem.layBackAsSpare();

                                // Adopts the overdue frame that take returns from the queue head.
                                // The clock is read again afterwards so the following checks use
                                // the current time.
                                candidatePoolItem = videoFrameBufferPool.take();
                                candidatePosMicros = peekPosMicros;
                                
                                // update now playing position
                                requestedPosMicros = clock.getMicroseconds(0) + offset;
                                
                                // With an average frame duration of 40000 and a frame at 960000, a
                                // requested position from 960000 up to 999999 counts as showing
                                // this frame. The next queued frame then replaces it only if that
                                // frame is not after the requested position.
                                if (isRequestedFrame(requestedPosMicros, peekPosMicros)) {					
                                    // assigned frame is as close as possible to requestedPosMicros
                                    
                                    // pick up next frame to check if still requestedFrame
                                    peek = videoFrameBufferPool.peek();
                                    if(peek == null || peek.get().getPosMicros() > requestedPosMicros)
                                        return;			
                                    
                                    // The next frame is also due, so the candidate is swapped for
                                    // it before the outer loop continues.
                                    candidatePoolItem.layBackAsSpare();
                                    candidatePoolItem = videoFrameBufferPool.take();
                                    candidatePosMicros = candidatePoolItem.get().getPosMicros();
                                    
                                    // update now playing position
                                    requestedPosMicros = clock.getMicroseconds(0) + offset;
                                }
                                
                                // Continues draining frames that are already behind the clock.
                                continue;
                            }
                            
                            // the first condition detects the case when there is no candidate frame yet;
                            // otherwise the candidate is kept if it is at least as close as the peeked frame.
                            if(candidatePosMicros != -1 && Math.abs(requestedPosMicros - candidatePosMicros) <= Math.abs(requestedPosMicros - peekPosMicros))
                                return;					

                            // The peeked frame is closer than the candidate: with requested 1000,
                            // candidate 900 and peek 1030, the difference 100 exceeds 30, so the
                            // peeked frame replaces the candidate.
                            if (candidatePoolItem != null)
                                candidatePoolItem.layBackAsSpare();

                            candidatePoolItem = videoFrameBufferPool.take();
                            candidatePosMicros = peekPosMicros;
                            
                            // update now playing position
                            requestedPosMicros = clock.getMicroseconds(0) + offset;
                        }
                    } catch (RecyclePool.FlushedException e) {
                        // pool was flushed meanwhile, search again
                    } catch (InterruptedException e) {
                        // Interruption ends the search, and the finally block still publishes the
                        // chosen candidate.
                        return;
                    }
                }
            } finally {
                // Only a changed candidate is published; the replaced current item was already
                // laid back to spare inside the loop.
                if (candidatePoolItem != currentFramePoolItem) {
                    currentFramePoolItem = candidatePoolItem;
                    currentPosMicros = candidatePosMicros;
                }
            }
        }
    }

	private boolean isRequestedFrame(long requestedPosMicros, long framePosMicros) {
		// True when the requested position lies in the half-open interval that starts at the frame
		// position and lasts one average frame duration.
		return requestedPosMicros >= framePosMicros 
				&& requestedPosMicros < framePosMicros + averageFrameDuration;
	}
    
    
    @Override
    public void processVideoFrame(RawVideoFrame videoFrame) throws InterruptedException {
        if (!disposed) {
            handleNewVideoFrame(videoFrame);
        } else {
            // After dispose, incoming raw frames are released instead of handled.
            videoFrame.release();
        }
    }

    @Override
    public void dispose() {
        disposed = true;
        disposeBuffers();
    }

    @Override
    public int getUpperVideoQueueLengthBound() {
        return VIDEO_BUFFER_QUEUE_LENGTH;
    }

    @Override
    public boolean isShowFirstFrameWhilePrefetching() {
        return showFirstFrameWhilePrefetching;
    }

    @Override
    public void setShowFirstFrameWhilePrefetching(boolean showFirstFrameWhilePrefetching) {
        this.showFirstFrameWhilePrefetching = showFirstFrameWhilePrefetching;
    }

    @Override
    public boolean isKeepLastFrame() {
        return keepLastFrame;
    }

    @Override
    public void setKeepLastFrame(boolean keepLastFrame) {
        this.keepLastFrame = keepLastFrame;
    }

    @Override
    public boolean isVideoFrameBufferFull() {
        // Reports full one short of capacity: with capacity 20, the buffer is full at 19 valid
        // items, and the held current frame counts among them while it is valid.
        return videoFrameBufferPool.validsSize() >= videoFrameBufferPool.getCapacity() - 1;
    }

    @Override
    public int getFrameBufferCapacity() {
        return videoFrameBufferPool.getCapacity();
    }

    @Override
    public int getFrameBufferSize() {
        return videoFrameBufferPool.size();
    }

    @Override
    public int getFrameBufferValidSize() {
        return videoFrameBufferPool.validsSize();
    }

    public int getWidth() {
        if (!disposed) {
            if (currentFramePoolItem != null) {
                try {
                    // Returns -1 when disposed, when there is no current frame, or when the
                    // current frame was invalidated by a flush.
                    return currentFramePoolItem.get().getWidth();
                } catch (RecyclePool.FlushedException e) {
                    return -1;
                }
            }
            return -1;
        }
        return -1;
    }

    public int getHeight() {
        if (!disposed) {
            if (currentFramePoolItem != null) {
                try {
                    return currentFramePoolItem.get().getHeight();
                } catch (RecyclePool.FlushedException e) {
                    return -1;
                }
            }
        }
        return -1;
    }
}
