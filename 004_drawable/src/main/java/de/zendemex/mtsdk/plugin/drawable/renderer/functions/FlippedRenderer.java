/*
 * Mirrors one input horizontally, vertically or both. The two flags are fixed at construction and
 * select which coordinate rewrite the fragment shader receives; no uniforms are needed.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;

public class FlippedRenderer extends MultiInputRenderer {

    private final Renderer2D renderer;

    private final boolean flipHorizontal;
    private final boolean flipVertical;

    public FlippedRenderer(Renderer2D renderer, boolean flipHorizontal, boolean flipVertical) {
        super(renderer);
        this.renderer = renderer;
        this.flipVertical = flipVertical;
        this.flipHorizontal = flipHorizontal;
    }

    protected boolean allowsCustomPartitions() {
        return false;
    }

    protected String getFragmentShaderMultiInputUniforms() {
        return "";
    }

    protected String getFragmentShaderMultiInputCoordCode() {
        if (flipHorizontal && flipVertical) { // Reverse both directions
            // Subtracting from vec2(1.) flips both axes at once; for example, (0.2, 0.7) becomes
            // (0.8, 0.3).
            return "coords0 = vec2(1.) - coords0.xy;";
        } else if (flipHorizontal) { // Flip x
            return "coords0 = vec2(1. - coords0.x, coords0.y);";
        } else if (flipVertical) { // Flip y
            return "coords0 = vec2(coords0.x, 1. - coords0.y);";
        } else {
            // With neither flag set no coordinate code is emitted, so the input is sampled
            // unchanged.
            return "";
        }
    }

    protected String getFragmentShaderMultiInputCode(int inputCount) {
        return "vec4 color = color0;";
    }

}
