/*
 * Video drawable whose renderer mixes the sound down to per-output-channel volumes taken from
 * attached OutputChannel objects. getNewVideoRenderer builds that renderer with
 * outputChannelCount. onInit pushes the volume of every attached channel to the renderer, and
 * OutputChannelChanged forwards later edits once a renderer exists.
 */
package de.zendemex.mtsdk.plugin.experimental.videowithaudiocontrol;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.plugin.drawable.VideoDrawable;
import de.zendemex.mtsdk.plugin.drawable.renderer.VideoRenderer;

public class VideoDrawableWithChannelControl extends VideoDrawable implements OutputChannelChangeObserver {

    private VideoRendererWithChannelControl renderer;
    private int outputChannelCount;

    @Override
    public void onInit(MtCanvas context) {
        super.onInit(context);
        for (OutputChannel oc:getOutputChannels()) {
            renderer.setOutputChannel(oc.getChannel(), (float)oc.getVolume());
        }
    }

    @Override
    protected VideoRenderer getNewVideoRenderer(MtCanvas context)
    {
        // The count is read only here, so setOutputChannelCount must be called before the renderer
        // is created for it to take effect.
        renderer=new VideoRendererWithChannelControl(context.getGLContext(),mediaPlayer,getUseSound(),isKeepLastFrame(),outputChannelCount);
        return renderer;
    }

    public int getOutputChannelCount() {
        return outputChannelCount;
    }

    public void setOutputChannelCount(int outputChannelCount) {
        this.outputChannelCount = outputChannelCount;
    }

    public void addOutputChannel(OutputChannel oc)
    {
        addAttributeObject(oc);
    }
    public void removeOutputChannel(OutputChannel oc)
    {
        removeAttributeObject(oc);
    }

    public OutputChannel[] getOutputChannels() {
        return getAttributeObjects(OutputChannel.class);
    }

    @Override
    public String getXsdFileName() {
        return "videowithaudiocontrol";
    }

    @Override
    public void OutputChannelChanged(OutputChannel changedControl) {
        // Edits that arrive before a renderer exists are skipped; onInit applies the current
        // values later.
        if(renderer!=null){
            renderer.setOutputChannel(changedControl.getChannel(),(float)changedControl.getVolume());
        }
    }
}
