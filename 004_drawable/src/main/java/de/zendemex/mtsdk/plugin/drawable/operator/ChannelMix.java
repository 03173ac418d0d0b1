/*
 * Wraps its single source in a ChannelMixRenderer built from the channels string, default "rgba".
 * The string is read only at creation; setChannels stores it without touching an existing
 * renderer.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.function.ChannelMixRenderer;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;

public class ChannelMix extends AbstractDrawable2DOperation {

    private String channels = "rgba";
    private ChannelMixRenderer renderer;

    @Override
    protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {
        assert children.length == 0;
        renderer = new ChannelMixRenderer(channels, new Renderer2D[]{source});
        return renderer;
    }

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    @Override
    public String getXsdFileName() {
        return "operator";
    }

}
