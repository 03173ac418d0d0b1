package de.zendemex.mtsdk.plugin.experimental.videowithaudiocontrol;

import com.jogamp.openal.AL;
import com.jogamp.openal.ALExtConstants;

import de.zendemex.mtsdk.audio.JOALAudioFrameProcessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class AudioFrameProcessorWithVolumeControl extends JOALAudioFrameProcessor {

    private Map<Integer,Float> channelToVolumeMap=new HashMap<Integer,Float>();

    @Override
    protected int onWrite(byte[] bytes, int offset, int size) {
        bytes = updateVolumes(bytes);

        return super.onWrite(bytes, offset, size);
    }

    private byte[] updateVolumes(byte[] input) {
        // Writes into a fresh array, so the caller's buffer keeps its original samples.
        byte[] output = new byte[input.length];

        // 8 bit samples are one unsigned byte each, centred on 128. Sample 168 at volume 0.5
        // gives 148.
        switch(getSoundFormat()) {
            case AL.AL_FORMAT_MONO8:
            case AL.AL_FORMAT_STEREO8:
            case ALExtConstants.AL_FORMAT_51CHN8:
            case ALExtConstants.AL_FORMAT_61CHN8:
            case ALExtConstants.AL_FORMAT_71CHN8:
                for (int i = 0; i < input.length; i++) {
                    float volume = channelToVolumeMap.getOrDefault(i % getChannelCount(), 1f);
                    output[i]=(byte)Math.max(0, Math.min(255, ((input[i]&0xFF)-128)*volume+128));
                }
                return output;
        }

//Otherwise the sound comes in as interleaved 16 bit samples, frame by frame, one sample per channel.
//Within a channel, bytes are in little-endian order.
//So to change the volume of a sample, it is converted to a short value and the modified value is written back.
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        int bytesPerFrame= getChannelCount()*2;
        // Only whole frames are processed. Trailing bytes that do not fill a frame stay zero in
        // the output.
        for (int i = 0; i < input.length/bytesPerFrame; i++) {
            for (int j = 0; j < getChannelCount(); j++) {
                bb.position(0);
                bb.put(input[i*bytesPerFrame+j*2+0]);
                bb.put(input[i*bytesPerFrame+j*2+1]);
                short s = bb.getShort(0);
                // A channel without a map entry keeps full volume.
                float volume=1f;
                if(channelToVolumeMap.containsKey(j)){
                    volume = channelToVolumeMap.get(j);
                }
                // The product is clipped to the short range. Sample 1000 at volume 0.5 gives
                // 500.
                s=(short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s*volume));
                // Low byte first, then high byte, matching the little-endian input.
                output[i*bytesPerFrame+j*2+0]=(byte)s;
                output[i*bytesPerFrame+j*2+1]=(byte)((s>>8)&0xFF);
            }
        }

        return output;
    }

    public void updateChannelVolume(int channel, float volume) {
        channelToVolumeMap.put(channel,volume);
    }
}
