/*
 * Generates fragment code that rebuilds r, g, b and a of the single input from a four-character
 * channels string. Character i sets output channel i: a letter copies that channel of color0, and
 * a digit sets a constant. For example, "bgr1" gives color.r = color0.b, color.g = color0.g,
 * color.b = color0.r and color.a = 1.
 */
package de.zendemex.mtsdk.drawable.renderer.function;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;

/**
 * Mixes the color channels
 */
public class ChannelMixRenderer extends MultiInputRenderer {

    private final static String CHANNELS_REF = "rgba";
    private String channels = "rgba";

    public ChannelMixRenderer(String channels, Renderer2D... renderer) {
        super(renderer);
        assert renderer.length == 1;
        this.channels = channels;
        // Runs after the assignment and only when assertions are enabled; a null string fails here
        // with a NullPointerException instead.
        assert channels.length() == 4;
    }

    @Override
    protected boolean allowsCustomPartitions() {
        return true;
    }


    @Override
    protected String getFragmentShaderMultiInputCode(int inputCount) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("vec4 color = color0;");
        for (int i = 0; i < CHANNELS_REF.length(); i++) {
            stringBuilder.append("color.").append(CHANNELS_REF.charAt(i)).append(" = ");
            char c = channels.charAt(i);
            if (Character.isDigit(c)) {
                // The trailing dot makes the digit a GLSL float literal, for example "1.".
                stringBuilder.append(c).append(".;");
            } else {
                stringBuilder.append("color0.").append(c).append(";");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    protected String getFragmentShaderMultiInputUniforms() {
        return "";
    }
}
