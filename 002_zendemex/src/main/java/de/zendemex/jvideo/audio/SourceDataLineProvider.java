/*
 * Lets DefaultAudioFrameProcessor obtain a SourceDataLine for a given format, so the source of
 * lines can be swapped.
 */
package de.zendemex.jvideo.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public interface SourceDataLineProvider {
    SourceDataLine getSourceDataLine(AudioFormat format) throws LineUnavailableException;
}
