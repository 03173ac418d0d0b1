/*
 * Plays decoded audio through a Java Sound SourceDataLine obtained from a pluggable provider,
 * driven by the lifecycle callbacks of AbstractAudioFrameProcessor. onInit switches the stream to
 * interleaved integer samples and retries opening a line, stepping the format down after each
 * failure; onPlay, onPause, onFlush and onDispose then drive that line, and onWrite pushes bytes
 * into it. Mute and volume are kept in fields, so values set before a line exists are applied once
 * onInit finds the line's controls. Position and queue queries return 0 while no line is open.
 */
package de.zendemex.jvideo.audio;

import de.zendemex.jvideo.AudioStream;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

/**
 * Sound frame processor that writes to java sound channels.
 */
public class DefaultAudioFrameProcessor extends AbstractAudioFrameProcessor {
    private static final Logger log = Logger.getLogger(DefaultAudioFrameProcessor.class.getCanonicalName());
    private SourceDataLine sourceDataLine;
    private FloatControl gainControl;
    private BooleanControl muteControl;
    /**
     * Requested mute and linear volume; onInit applies them to the controls, and the getters
     * return them when the line lacks that control.
     */
    private boolean muted = false;
    private float volume = 1.0f;
    private final SourceDataLineProvider sourceDataLineProvider;

    public DefaultAudioFrameProcessor(SourceDataLineProvider sourceDataLineProvider) {
        this(sourceDataLineProvider, DEFAULT_MAXIMAL_AUDIO_BUFFER_NUMBER);
    }

    public DefaultAudioFrameProcessor(SourceDataLineProvider sourceDataLineProvider, int maximalAudioBufferNumber) {
        super(maximalAudioBufferNumber);
        this.sourceDataLineProvider = sourceDataLineProvider;
    }

    @Override
    protected boolean onInit(AudioStream audioStream) {
        try {

            // Closes the line from an earlier init before opening a new one, so re-initialisation
            // does not leave the old line holding the device.
            if (sourceDataLine != null) {
                sourceDataLine.close();
                sourceDataLine = null;
            }

            if (sourceDataLineProvider != null) {
                if (audioStream.isSamplePlanar()) {
                    //in java sound we have to provide the audio in interleaved mode
                    audioStream.requestSampleIsPlanar(false);
                }

                if (!audioStream.isSampleInteger()) {
                    //in java sound we have to provide the audio in integer mode or we can't write to the source data line
                    audioStream.requestSampleIsInteger(true);
                }

                // Counts failed open attempts and picks the fallback. Pass 0 re-requests integer
                // samples, pass 1 cuts more than two channels to stereo, and later passes shrink
                // the sample size until no smaller size is left, then throw.
                int pass = 0;

                while (true) {
                    // Rebuilt from the stream on every pass so that changes requested after a
                    // failure take effect; the final false selects little-endian byte order.
                    AudioFormat audioFormat = new AudioFormat(audioStream.getSampleRate(), audioStream.getSampleSizeInBits(), audioStream.getChannelCount(), audioStream.isSampleSigned(), false);

                    try {
                        sourceDataLine = sourceDataLineProvider.getSourceDataLine(audioFormat);
                        // The buffer holds 8096 frames; for 16-bit stereo that is 8096 * 2 * 2 =
                        // 32384 bytes.
                        sourceDataLine.open(audioFormat, 8096 * (audioFormat.getSampleSizeInBits() / 8) * audioFormat.getChannels());
                    } catch (Exception ex) {

                        //we iterate through possible formats until we have found one that is accepted by a source data line on the system.
                        switch (pass) {
                            case 0:
                                audioStream.requestSampleIsInteger(true);  //ensure integer format
                                break;
                            case 1:
                                if (audioFormat.getChannels() > 2) {  //try stereo
                                    audioStream.requestChannelCount(2);
                                }
                                break;
                            default:
                                // Each step goes one width down: 64 to 32 and 32 to 16 (both
                                // signed), then 16 to 8 unsigned. At 8 bits or any other size the
                                // exception ends the search, and the outer catch turns it into a
                                // false return.
                                switch (audioFormat.getSampleSizeInBits()) {
                                    case 16:
                                        audioStream.requestSampleSizeInBits(8);
                                        audioStream.requestSampleIsSigned(false);
                                        break;
                                    case 32:
                                        audioStream.requestSampleSizeInBits(16);
                                        audioStream.requestSampleIsSigned(true);
                                        break;
                                    case 64:
                                        audioStream.requestSampleSizeInBits(32);
                                        audioStream.requestSampleIsSigned(true);
                                        break;
                                    default:
                                        throw new RuntimeException("Unable to find matching source data line for audio stream: " + audioFormat.getSampleSizeInBits() + " bits");
                                }
                                break;
                        }

                        // Retries with the updated stream format; the loop exits only through the
                        // return below or a throw.
                        pass++;
                        continue;
                    }

                    if (log.isLoggable(Level.FINEST)) {
                        log.finest("source data line opened " + audioFormat + " with buffer size " + sourceDataLine.getBufferSize());
                    }

                    // If playback was already running before this init, the new line is started at
                    // once.
                    if (isPlaying()) {
                        log.info("started");
                        sourceDataLine.start();
                    }

                    if (sourceDataLine.isControlSupported(BooleanControl.Type.MUTE)) {
                        muteControl = (BooleanControl) sourceDataLine.getControl(BooleanControl.Type.MUTE);
                        // Re-applies the stored value to the newly found control; setVolume does
                        // the same below.
                        setMuted(muted);
                    }

                    if (sourceDataLine.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                        gainControl = (FloatControl) sourceDataLine.getControl(FloatControl.Type.MASTER_GAIN);
                        setVolume(volume);
                    }

                    return true;
                }
            }
            // Without a provider no line is opened and init reports failure.
            return false;
        } catch (Exception e) {
            // Any failure, including running out of fallbacks, leaves sourceDataLine null, so the
            // position and queue queries return 0.
            log.warning("could not open source data line for video sound: " + e);
            sourceDataLine = null;
            return false;
        }
    }

    @Override
    protected void onPlay() {
        if (sourceDataLine != null) {
            if (log.isLoggable(Level.FINEST)) {
                log.info("started source data line");
            }
            sourceDataLine.start();
        }
    }

    @Override
    protected void onPause() {
        if (sourceDataLine != null) {
            if (log.isLoggable(Level.FINEST)) {
                log.finest("stopped by pause");
            }
            sourceDataLine.stop();
        }
    }

    @Override
    protected void onDispose() {
        if (sourceDataLine != null) {
            sourceDataLine.close();
        }

        muteControl = null;
        gainControl = null;
    }

    @Override
    public long getStreamPositionMicroseconds() {
        if (sourceDataLine != null) {
            return sourceDataLine.getMicrosecondPosition();
        }
        return 0;
    }

    @Override
    public long getStreamPositionBytes() {
        if (sourceDataLine != null) {
            // Frame position times frame size; for example, 1000 frames of 16-bit stereo (4 bytes
            // each) gives 4000 bytes.
            return sourceDataLine.getLongFramePosition() * sourceDataLine.getFormat().getFrameSize();
        }
        return 0;
    }

    @Override
    public long getStreamQueueLength() {
        if (sourceDataLine != null) {
            // Bytes written but not yet played, computed as buffer size minus free space.
            return sourceDataLine.getBufferSize() - sourceDataLine.available();
        }
        return 0;
    }

    @Override
    protected void onFlush() {
        if (sourceDataLine != null) {
            if (log.isLoggable(Level.FINEST)) {
                log.finest("flushed source data line");
            }
            // The line is stopped around the flush and restarted only if it was running, so a
            // paused line stays paused.
            boolean active = sourceDataLine.isActive();
            if (active) {
                sourceDataLine.stop();
            }
            sourceDataLine.flush();
            if (active) {
                sourceDataLine.start();
            }
        }
    }

    @Override
    protected boolean isDataWritable() {
        return sourceDataLine.available() > 0;
    }

    @Override
    protected int onWrite(byte[] bytes, int offset, int size) {
        return sourceDataLine.write(bytes, offset, size);
    }

    @Override
    protected void onDataAvailable(MyAudioBufferCarrier myAudioBufferCarrier) {
        //we do nothing when new data is available as this processor only acts when it has time for processing
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (muteControl != null) {
            muteControl.setValue(muted);
        }
    }

    @Override
    public boolean isMuted() {
        // Prefers the control's live value and falls back to the stored flag.
        return muteControl != null ? muteControl.getValue() : muted;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        if (gainControl != null) {

            // Clamps to [0.0001, 1] so the logarithm stays finite: 1 gives 0 dB, 0.5 gives about
            // -6.02 dB, and 0 becomes 0.0001, which gives -80 dB. The field keeps the unclamped
            // input.
            volume = Math.max(Math.min(volume, 1f), 0.0001f);

            // calculate decibel for volume input in the interval (0,1]
            gainControl.setValue((float) (20 * Math.log(volume) / Math.log(10)));
        }
    }

    @Override
    public float getVolume() {
        // For example, -6.02 dB gives 10^(-0.301), about 0.5, so a volume clamped in setVolume
        // comes back clamped.
        return gainControl != null ? (float) Math.pow(10, gainControl.getValue() / 20) : volume;  // invert the function for setVolume
    }

}
