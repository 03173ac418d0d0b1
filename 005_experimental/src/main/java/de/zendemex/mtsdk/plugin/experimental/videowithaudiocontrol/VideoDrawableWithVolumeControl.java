/*
 * Video drawable that applies a global volume and per-channel volumes from attached
 * ChannelVolumeControl objects to its renderer. getNewVideoRenderer creates the renderer and
 * pushes every control by its array position. onInit pushes the controls again together with the
 * cached global volume and builds an id-to-position map. ChannelVolumeControlChanged uses that map
 * to forward later edits. The global volume is kept in a field so it survives until a renderer
 * exists.
 */
package de.zendemex.mtsdk.plugin.experimental.videowithaudiocontrol;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.plugin.drawable.VideoDrawable;
import de.zendemex.mtsdk.plugin.drawable.renderer.VideoRenderer;

import java.util.HashMap;
import java.util.Map;

public class VideoDrawableWithVolumeControl extends VideoDrawable implements  ChannelVolumeControlChangeObserver {

    private VideoRendererWithVolumeControl renderer;
    /**
     * Maps a control id to its array position. It stays null until onInit runs, and with duplicate
     * ids the last control wins, because HashMap.put overwrites.
     */
    private Map<String,Integer> stepIdToIndex;
    private float globalVolume=1f;

    @Override
    public void onInit(MtCanvas context) {
        super.onInit(context);
        renderer.setGlobalVolume(globalVolume);
        ChannelVolumeControl[] changectrls = getChannelVolumeControls();
        for(int i=0;i<changectrls.length;i++){
            renderer.updateControl(i,changectrls[i]);
        }

        stepIdToIndex=new HashMap<String,Integer>();
        for(int i=0;i<changectrls.length;i++){
            stepIdToIndex.put(changectrls[i].getId(), i);
        }
    }

    @Override
    protected VideoRenderer getNewVideoRenderer(MtCanvas context)
    {
        this.renderer=new VideoRendererWithVolumeControl(context.getGLContext(),mediaPlayer,getUseSound(),isKeepLastFrame());

        ChannelVolumeControl[] controls = getChannelVolumeControls();
        for(int i=0;i<controls.length;i++){
            renderer.updateControl(i,controls[i]);
        }

        return this.renderer;
    }

    @Override
    public String getXsdFileName() {
        return "videowithaudiocontrol";
    }

    public void addChannelVolumeControl(ChannelVolumeControl control)
    {
        addAttributeObject(control);
    }

    public void removeChannelVolumeControl(ChannelVolumeControl control)
    {
        removeAttributeObject(control);
    }

    public ChannelVolumeControl[] getChannelVolumeControls() {
        return getAttributeObjects(ChannelVolumeControl.class);
    }

    @Override
    public void ChannelVolumeControlChanged(ChannelVolumeControl changedControl) {
        // Without a renderer, onInit pushes all controls once it runs.
        if(renderer==null){
            return;
        }
        // The index comes from the id map built in onInit, or else from the control's array position.
        Integer index = stepIdToIndex==null ? null : stepIdToIndex.get(changedControl.getId());
        // A missing or unknown id falls back to a search by identity; a control that is no longer
        // attached is ignored.
        if(index==null){
            ChannelVolumeControl[] ctrls = getChannelVolumeControls();
            for(int i=0;i<ctrls.length;i++){
                if(ctrls[i]==changedControl){
                    index=i;
                    break;
                }
            }
            if(index==null){
                return;
            }
        }
        renderer.updateControl(index,changedControl);
    }

    public double getGlobalVolume() {
        // Returns the renderer's value once a renderer exists, otherwise the cached field.
        if(renderer!=null){
            return renderer.getGlobalVolume();
        }

        return globalVolume;
    }

    /**
     * The value is stored even when a renderer is present, so a renderer built later gets it in
     * onInit.
     */
    public void setGlobalVolume(double globalVolume) {
        if(renderer!=null){
            renderer.setGlobalVolume((float)globalVolume);
        }
        this.globalVolume = (float) globalVolume;
    }
}
