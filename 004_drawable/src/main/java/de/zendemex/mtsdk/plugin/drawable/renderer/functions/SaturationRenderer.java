/*
 * Adjusts the saturation of one input by blending each pixel between its luminance-weighted grey
 * and its own RGB, keeping alpha. The blend factor is a Java field that onInit uploads as the
 * uSaturation uniform, so setSaturation reaches the shader only when onInit next runs.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

public class SaturationRenderer extends MultiInputRenderer {
    /**
     * Defaults to 0, which gives pure grey. Values above 1 push colours past the original.
     */
    private float saturation;

    public SaturationRenderer(Renderer2D... renderer) {
        super(renderer);
        assert renderer.length == 1;

    }

    protected boolean allowsCustomPartitions() {
        return true;
    }

    @Override
    public void onInit(IRendererContext context, int width, int height) {
        context.glUniform1f("uSaturation", saturation);
    }

    protected String getFragmentShaderMultiInputUniforms() {
        return "uniform float uSaturation;";
    }

    protected String getFragmentShaderMultiInputCode(int inputCount) {
        // Example: pure red has intensity 0.2125, and at uSaturation 0.5 it becomes (0.60625,
        // 0.10625, 0.10625).
        return "const vec3 W = vec3(0.2125, 0.7154, 0.0721);" +
                "vec3 intensity = vec3(dot(color0.rgb, W));" +
                "vec3 mixedColor = mix(intensity, color0.rgb, uSaturation);" +
                "vec4 color = vec4(mixedColor, color0.a);";
    }


    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

}
