/*
 * Produces a still image from a video by decoding it with JVideo and capturing frames through its
 * MediaListener callbacks. process opens http or https sources via HTTPDataInputProvider2 and
 * everything else as a local file, seeks to the configured position and feeds packets until
 * newVideoFrame has stored a frame; on failure it rewinds and takes the first frame. Opening
 * errors throw StageException, decoding errors are only logged, so the result may carry a null
 * image.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.jvideo.AudioBufferCarrier;
import de.zendemex.jvideo.AudioStream;
import de.zendemex.jvideo.JVideo;
import de.zendemex.jvideo.MediaListener;
import de.zendemex.jvideo.RawVideoFrame;
import de.zendemex.jvideo.VideoStream;
import de.zendemex.jvideo.input.HTTPDataInputProvider2;
import de.zendemex.mtsdk.core.jni.NativeLibrary;
import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.URIData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.util.logging.Logger;

public class UriToVideoThumbnailStage extends DownloadStage<URIData, BufferedImageData> implements MediaListener {
    private static final Logger log = Logger.getLogger(UriToVideoThumbnailStage.class.getName());

    static {
        // Runs once when the class loads, so libraries JVideo asks for are loaded through
        // NativeLibrary before any video is opened.
        JVideo.init(new JVideo.LibraryCallback() {
            @Override
            public void loadLibrary(String libname) {
                NativeLibrary.loadLibrary(libname);
            }
        });
    }

    private final double mPosition;
    private final boolean mPositionIsRelative;
    /**
     * Written only by newVideoFrame; process loops until it is non-null.
     */
    private BufferedImage image;

    public UriToVideoThumbnailStage(double position, boolean positionIsRelative) {
        super(position, positionIsRelative);
        mPosition = position;
        mPositionIsRelative = positionIsRelative;
    }

    @Override
    protected BufferedImageData process(URIData input) throws StageException {
        JVideo video = new JVideo(null, this);
        try {
            URI uri = input.getURI();
            if (uri.isAbsolute() && !"file".equals(uri.getScheme())) {
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    video.openDataInput(uri.toString(), new HTTPDataInputProvider2(uri));
                } else {
                    log.severe("Unknown uri format: " + input.getURI());
                    throw new StageException();
                }
            } else if ("file".equals(uri.getScheme())) {
                video.openFile(new File(uri.getSchemeSpecificPart()));
            } else {
                video.openFile(new File(uri.getPath()));
            }
        } catch (Exception e) {
            log.severe("Opening " + input.getURI() + " failed with " + e);
            throw new StageException(e);
        }

        try {
            // A relative position is a fraction of the duration: 0.5 on a 120 second video seeks
            // to 60 seconds.
            video.seek(mPositionIsRelative ? mPosition * video.getDuration() : mPosition);
            // At relative position 1.0 every remaining packet is processed, and since each frame
            // overwrites the image, the last decoded frame is kept; otherwise decoding stops once
            // the first frame arrives.
            if (mPositionIsRelative && mPosition == 1.0) {
                while (video.processNextDataPacket()) ;
            } else {
                while (image == null && video.processNextDataPacket()) ;
            }
        } catch (Throwable e) {
            log.severe("Decoding thumbnail of " + input.getURI() + " at " +
                    (mPositionIsRelative ? mPosition * video.getDuration() : mPosition) + " seconds failed with " + e);
        }
        if (image == null) {
            // if it went wrong, try decoding the file from the beginning
            log.warning("Trying fallback of decoding first frame of " + input.getURI());
            try {
                video.rewind();
                while (image == null && video.processNextDataPacket()) ;
            } catch (Throwable e) {
                log.severe("Even fallback failed. Giving up on " + input.getURI());
            }
        }
        // Reached whether or not decoding succeeded, because both decode phases catch every
        // Throwable.
        video.closeFile();
        return new BufferedImageData(input.getDebugName(), image);
    }

    @Override
    public void newVideoFrame(RawVideoFrame videoFrame) throws InterruptedException {
        videoFrame.updateRGBDataBuffer();
        RawVideoFrame.RGBDataBuffer buffer = videoFrame.getRGBDataBuffer();
        // The image is allocated from the first frame and reused, each later frame overwriting its
        // pixels.
        if (image == null) {
            image = buffer.createCompatibleImage();
        }
        buffer.writeToCompatibleImage(image);
        videoFrame.release();
    }

    /**
     * Audio is not consumed; no carrier is supplied and both initialize callbacks do nothing.
     */
    @Override
    public AudioBufferCarrier getNextAudioBufferCarrier() {
        return null;
    }

    @Override
    public void initializeAudio(AudioStream audioStream) {
    }

    @Override
    public void initializeVideo(VideoStream videoStream) {
    }
}
