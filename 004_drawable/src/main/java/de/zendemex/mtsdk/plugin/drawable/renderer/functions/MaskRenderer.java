/*
 * Masks the first input by the alpha of every further input by chaining multiplications in the
 * generated shader code. The constructor asserts more than one input.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;

public class MaskRenderer extends MultiInputRenderer {

    public MaskRenderer(Renderer2D... renderer) {
        super(renderer);
        assert renderer.length > 1;
    }

    protected boolean allowsCustomPartitions() {
        return true;
    }

    protected String getFragmentShaderMultiInputCode(int inputCount) {
        StringBuilder sb = new StringBuilder();

        // With three inputs the result is color0 * vec4(color1.a) * vec4(color2.a).
        sb.append("vec4 color = color0");
        for (int i = 1; i < inputCount; i++) {
            sb.append(" * vec4(color").append(i).append(".a)");
        }
        sb.append(";");
        return sb.toString();
    }

    protected String getFragmentShaderMultiInputUniforms() {
        return "";
    }

}
