/*
 * For the listed OpenAL formats, this processor down-mixes each audio frame to one averaged signal
 * before the base JOAL processor gets the bytes, then writes that signal back to each channel at
 * that channel's own volume. onWrite hands the array to pushToTargetChannel, which picks an 8 bit,
 * 16 bit or float overload from the sound format. The volumes come from outputChannels, which
 * setOutputChannelCount sizes and setOutputChannel fills. determineChannelCount reports that
 * configured count.
 */
package de.zendemex.mtsdk.plugin.experimental.videowithaudiocontrol;

import com.jogamp.openal.AL;
import com.jogamp.openal.ALExtConstants;

import de.zendemex.jvideo.AudioStream;
import de.zendemex.mtsdk.audio.JOALAudioFrameProcessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class AudioFrameProcessorWithChannelControl extends JOALAudioFrameProcessor{
    //volume control

    private List<Float> outputChannels=new ArrayList<Float>();
    private int outputChannelCount=0;

    @Override
    protected int onWrite(byte[] bytes, int offset, int size) {
        // The same array comes back, changed in place, so offset and size still fit it.
        bytes = pushToTargetChannel(bytes);

        return super.onWrite(bytes, offset, size);
    }

    private byte[] pushToTargetChannel(byte[] input){

        // wrap shares the input array, so writes through this buffer and its views land in the
        // bytes passed on.
        ByteBuffer byteBuffer = ByteBuffer.wrap(input);
        // This must come before asShortBuffer and asFloatBuffer, because a view keeps the byte
        // order its buffer has when the view is created.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // OpenAL sound format codes, grouped by sample size (8 bit, 16 bit, 32 bit float)
        switch(this.getSoundFormat()) {
            case AL.AL_FORMAT_MONO8:
            case AL.AL_FORMAT_STEREO8:
            case ALExtConstants.AL_FORMAT_51CHN8:
            case ALExtConstants.AL_FORMAT_61CHN8:
            case ALExtConstants.AL_FORMAT_71CHN8:
                pushToTargetChannel(byteBuffer);
                break;
            case AL.AL_FORMAT_MONO16:
            case AL.AL_FORMAT_STEREO16:
            case ALExtConstants.AL_FORMAT_51CHN16:
            case ALExtConstants.AL_FORMAT_61CHN16:
            case ALExtConstants.AL_FORMAT_71CHN16:
                pushToTargetChannel(byteBuffer.asShortBuffer());
                break;
            case ALExtConstants.AL_FORMAT_51CHN32:
            case ALExtConstants.AL_FORMAT_61CHN32:
            case ALExtConstants.AL_FORMAT_71CHN32:
            case ALExtConstants.AL_FORMAT_MONO_FLOAT32:
            case ALExtConstants.AL_FORMAT_STEREO_FLOAT32:
                pushToTargetChannel(byteBuffer.asFloatBuffer());
                break;
            default:
                // something went wrong...
                break;
        }
        return input;
    }

    /**
     * Each pass reads one frame with a relative get, then writes back by the absolute index idx +
     * channel, which keeps the read and the write on the same frame.
     */
    private void pushToTargetChannel(ByteBuffer buffer) {
        int idx = 0;
        while(buffer.remaining() > 0) {
            // Example with 2 channels: samples 138 and 148 (10 and 20 above the 128 centre) average
            // to 15 above centre. At volume 0.5 both channels become 135, because the cast truncates 135.5.
            short average = 0;
            for(int channel = 0; channel < getChannelCount(); channel ++) {
                average += (buffer.get() & 0xFF) - 128;
            }
            average /= getChannelCount();

            for(int channel = 0; channel < getChannelCount(); channel ++) {
                float channelVolume = 0;
                if(channel<outputChannels.size()) {
                    channelVolume = outputChannels.get(channel);
                }
                // Adding 128 restores the unsigned range, and clamping to 0..255 stops the value
                // from wrapping in the byte cast.
                buffer.put(idx + channel, (byte) Math.max(0, Math.min(255, average * channelVolume + 128)));
            }

            idx += getChannelCount();
        }
    }

    private void pushToTargetChannel(ShortBuffer buffer) {
        int idx = 0;
         while(buffer.remaining() > 0) {
             // An int sum does not overflow for a handful of 16 bit samples. Example: 1000 and
             // 3000 average to 2000, and volume 0.5 writes 1000.
             int average = 0;
             for(int channel = 0; channel < getChannelCount(); channel ++) {
                 average += buffer.get();
             }
             average /= getChannelCount();

             for(int channel = 0; channel < getChannelCount(); channel ++) {
                 float channelVolume = 0;
                 if(channel<outputChannels.size()) {
                      channelVolume = outputChannels.get(channel);
                 }
                 buffer.put(idx + channel, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, average * channelVolume)));
             }

             idx += getChannelCount();
         }
    }

    private void pushToTargetChannel(FloatBuffer buffer) {
        int idx = 0;
         while(buffer.remaining() > 0) {
             // The average is taken in double: 0.2 and 0.4 give 0.3, and volume 0.5 writes 0.15.
             // Float output is not clamped.
             double average = 0;
             for(int channel = 0; channel < getChannelCount(); channel ++) {
                 average += buffer.get();
             }
             average /= getChannelCount();

             for(int channel = 0; channel < getChannelCount(); channel ++) {
                 float channelVolume = 0;
                 if(channel<outputChannels.size()) {
                      channelVolume = outputChannels.get(channel);
                 }
                 buffer.put(idx + channel, (float) (average * channelVolume));
             }

             idx += getChannelCount();
         }
    }
    /**
     * Pads the list with silent 0 entries up to the new count and never shrinks it.
     */
    public void setOutputChannelCount(int outputChannelCount) {

        this.outputChannelCount = outputChannelCount;
        while(outputChannels.size()<outputChannelCount) {
            outputChannels.add(0f);
        }

    }

    /**
     * Reports the configured number of output channels as the channel count.
     * @return the number of outputChannels.
     */
    protected int determineChannelCount(AudioStream audioStream) {
        return outputChannelCount;
    }

    /**
     * List.set does not grow the list, so channel must be below the size that
     * setOutputChannelCount reached.
     */
    public void setOutputChannel(int channel, float volume) {
        outputChannels.set(channel, volume);
    }
}
