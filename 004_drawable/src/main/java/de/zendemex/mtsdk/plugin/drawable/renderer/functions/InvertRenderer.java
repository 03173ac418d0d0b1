/*
 * Inverts selected channels of one input. Four flags fixed at construction decide which
 * subtraction lines go into the generated shader code, and no uniforms are used.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;

public class InvertRenderer extends MultiInputRenderer {

    private boolean red = false;
    private boolean green = false;
    private boolean blue = false;
    private boolean alpha = false;

    public InvertRenderer(Renderer2D renderer, boolean red, boolean green, boolean blue, boolean alpha) {
        super(renderer);
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    protected boolean allowsCustomPartitions() {
        return true;
    }

    protected String getFragmentShaderMultiInputUniforms() {
        return "";
    }

    protected String getFragmentShaderMultiInputCode(int inputCount) {
        StringBuilder sb = new StringBuilder();

        // The color is divided by alpha before inverting and multiplied by the final alpha
        // afterwards, so the inversion acts on the undivided values; for example, red 0.25 at
        // alpha 0.5 becomes 0.5, inverts to 0.5, and returns as 0.25.
        sb.append("vec4 color = vec4(color0.rgb / color0.a, color0.a);");
        if (red) {
            sb.append("color.r = 1. - color.r;");
        }
        if (green) {
            sb.append("color.g = 1. - color.g;");
        }
        if (blue) {
            sb.append("color.b = 1. - color.b;");
        }
        if (alpha) {
            sb.append("color.a = 1. - color.a;");
        }
        sb.append("color.rgb *= color.a;");

        return sb.toString();
    }

}
