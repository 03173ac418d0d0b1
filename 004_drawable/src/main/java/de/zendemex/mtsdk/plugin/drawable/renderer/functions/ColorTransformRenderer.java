/*
 * Applies a per-channel gain and bias to the color of one input in a generated fragment shader.
 * setGain and setBias fill two four-element arrays, onInit uploads them as the uGain and uBias
 * uniforms, and the shader code combines them with color0. Values set after onInit reach the
 * shader only at its next onInit.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

public class ColorTransformRenderer extends MultiInputRenderer {

    private final float[] gain = new float[] {1, 1, 1, 1};
    private final float[] bias = new float[] {0, 0, 0, 0};

    public ColorTransformRenderer(Renderer2D... renderer) {
        super(renderer);
        assert renderer.length == 1;
    }

    protected boolean allowsCustomPartitions() {
        return true;
    }

    @Override
    public void onInit(IRendererContext context, int layoutWidth, int layoutHeight) {
        context.glUniform4f("uGain", gain[0], gain[1], gain[2], gain[3]);
        context.glUniform4f("uBias", bias[0], bias[1], bias[2], bias[3]);
    }

    protected String getFragmentShaderMultiInputUniforms() {
        return "uniform vec4 uGain;" +
                "uniform vec4 uBias;";
    }

    protected String getFragmentShaderMultiInputCode(int inputCount) {
        // Bias is scaled by the input alpha before it is added, then each channel is clamped to
        // 0..1; for example, bias 0.2 on a pixel with alpha 0.5 adds 0.1.
        return "vec4 color = clamp(color0 * uGain + uBias * color0.a, 0., 1.);";
    }

    public void setGain(float r, float g, float b, float a) {
        gain[0] = r;
        gain[1] = g;
        gain[2] = b;
        gain[3] = a;
    }

    public void setBias(float r, float g, float b, float a) {
        bias[0] = r;
        bias[1] = g;
        bias[2] = b;
        bias[3] = a;
    }

}
