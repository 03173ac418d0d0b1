/*
 * Holds the latest raw frame given to a buffer and copies its size, position, frame number and
 * sample aspect ratio into fields. It then calls the subclass hook so the subclass can pick up the
 * new image data. Each instance gets a sequential id from a static counter.
 */
package de.zendemex.jvideo.video;

import de.zendemex.jvideo.Ratio;
import de.zendemex.jvideo.RawVideoFrame;
import de.zendemex.jvideo.VideoFrameBuffer;

public abstract class AbstractVideoFrameBuffer implements VideoFrameBuffer {
    private static int idCounter = 0;
    private final int id = idCounter++;
    /**
     * Position and frame number stay -1 until the first call to updateFrame.
     */
    private long microSecPos = -1;
    private int frameNumber = -1;
    protected volatile boolean sizeChanged = false;
    protected volatile RawVideoFrame frame;
    protected int width = -1;
    protected int height = -1;
    private Ratio sampleAspectRatio;

    public void updateFrame(RawVideoFrame videoFrame) {
        this.frame = videoFrame;
        // The size-change results are ORed in, so sizeChanged stays true once set; nothing in this
        // class clears it. Width 640 followed by 640 adds false, while 640 followed by 1280 sets
        // it.
        sizeChanged |= setWidth(videoFrame.getWidth());
        sizeChanged |= setHeight(videoFrame.getHeight());
        this.microSecPos = frame.getPosMicros();
        this.frameNumber = frame.getFrameNumber();
        this.sampleAspectRatio = frame.getSampleAspectRatio();
        notifyNewImageData();
    }

    /**
     * Concrete subclass must override this method to be noticed when new frame
     * is received and the internal frame was updated with it.
     * This method is called at the end of {@link #updateFrame(RawVideoFrame)}.
     */
    protected abstract void notifyNewImageData();

    @Override
    public Ratio getSampleAspectRatio() {
        return sampleAspectRatio;
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * Returns true only when the width actually changes, which is what feeds sizeChanged.
     */
    protected boolean setWidth(int width) {
        if (this.width != width) {
            this.width = width;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getHeight() {
        return height;
    }

    protected boolean setHeight(int height) {
        if (this.height != height) {
            this.height = height;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public long getPosMicros() {
        return microSecPos;
    }

    @Override
    public int getFrameNumber() {
        return frameNumber;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id:" + id + ", frameNumber:"
                + frameNumber + ", posMicros:" + microSecPos + ")";
    }

    public int getId() {
        return id;
    }
}
