/*
 * Scriptable attribute object that holds a channel index and a volume (default 1) for the
 * "videowithaudiocontrol" schema, with its id as the script scope name. Changing the channel or
 * the volume calls onUpdate. onUpdate notifies the carrier through ChannelVolumeControlChanged
 * only if the carrier implements ChannelVolumeControlChangeObserver and is initialized. setId
 * sends no notice.
 */
package de.zendemex.mtsdk.plugin.experimental.videowithaudiocontrol;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

public class ChannelVolumeControl extends MtAttributeObjectBase implements MtExtension,MtScriptable {
    public ChannelVolumeControl() {
    }

    private String id;
    private int channel;
    private float volume=1f;

    @Override
    public String getScopeName() {
        return this.id;
    }

    @Override
    public String getXsdFileName() {
        return "videowithaudiocontrol";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private void onUpdate() {
        if (carrier instanceof ChannelVolumeControlChangeObserver)
        {
            // Changes made before initialization are dropped;
            // VideoDrawableWithVolumeControl.onInit pushes every control itself.
            if(carrier.isInitialized()) {
                ((ChannelVolumeControlChangeObserver) carrier).ChannelVolumeControlChanged(this);
            }
        }
    }


    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
        onUpdate();
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = (float) volume;
        onUpdate();
    }
}
