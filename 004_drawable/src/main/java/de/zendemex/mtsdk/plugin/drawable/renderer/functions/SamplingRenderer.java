/*
 * Supersamples one wrapped renderer. The generated fragment code evaluates that renderer's shader
 * function on a sampling × sampling grid over the current pixel's footprint and outputs the mean
 * colour. No uniforms are added, so the grid size is written into the shader text itself.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;
import de.zendemex.mtsdk.drawable.renderer.shader.ShaderWrapper;

public class SamplingRenderer extends MultiInputRenderer {
    private final Renderer2D renderer;
    private int sampling;

    public SamplingRenderer(Renderer2D renderer, int sampling) {
        super(renderer);
        this.renderer = renderer;
        this.sampling = sampling;
    }

    protected boolean allowsCustomPartitions() {
        return false;
    }

    @Override
    protected void onInit(IRendererContext context, int width, int height) {
        super.onInit(context, width, height);
    }

    protected String getFragmentShaderMultiInputCode(int inputCount) {
        final StringBuilder sb = new StringBuilder();
        sb.append("vec4 color = color0;");
        ShaderWrapper shader = getShaderWrapper();
        // dFdx and dFdy give the coordinate change per pixel. c is moved back half a pixel to the
        // footprint's corner, and the steps shrink to one grid cell, so sampling 3 steps by a
        // third of a pixel.
        sb.append("vec2 dx = dFdx(coords0);").append("vec2 dy = dFdy(coords0);").append("vec2 c = coords0.xy - (dx + dy) / vec2(2.);").append("dx /= vec2(" + sampling + ".);").append("dy /= vec2(" + sampling + ".);").append("vec4 avg = vec4(0.);");
        for (int x = 0; x < sampling; x++) {
            for (int y = 0; y < sampling; y++) {
                sb.append("avg += ");
                shader.appendFunctionCall(renderer, "c + " + x + ". * dx + " + y + ". * dy", sb);
                sb.append(";");
            }
        }
        // Example: sampling 2 emits four calls, at offsets of 0 and 1 steps on each axis, and then
        // divides the sum by 4.
        sb.append("avg /= " + (sampling * sampling) + ".;").append("color = avg;");
        return sb.toString();
    }

    protected String getFragmentShaderMultiInputUniforms() {
        return "";
    }

}
