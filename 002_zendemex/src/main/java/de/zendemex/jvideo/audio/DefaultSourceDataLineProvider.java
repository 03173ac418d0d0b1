/*
 * Returns lines straight from AudioSystem for the requested format, with no caching or choice of
 * mixer; it is the stock implementation of SourceDataLineProvider.
 */
package de.zendemex.jvideo.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Default source data line provider that delegates to {@link javax.sound.sampled.AudioSystem#getSourceDataLine(javax.sound.sampled.AudioFormat)}.
 */
public class DefaultSourceDataLineProvider implements SourceDataLineProvider {
    public DefaultSourceDataLineProvider() {
    }

    @Override
    public SourceDataLine getSourceDataLine(AudioFormat format) throws LineUnavailableException {
        return AudioSystem.getSourceDataLine(format);
    }
}
