/*
 * Applies one gain and one bias to the red, green and blue channels of one input. The setters
 * store two floats, onInit uploads them as uGain and uBias, and the shader code combines them with
 * color0. The output alpha equals the input alpha.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

public class LinearTransformRenderer extends MultiInputRenderer {

    // Default values of 1/0 leave the input unchanged initially
    private float gain = 1;
    private float bias = 0;
 

    public LinearTransformRenderer(Renderer2D... renderer) {
        super(renderer);
        assert renderer.length == 1;
    }

    protected boolean allowsCustomPartitions() {
        return true;
    }

    @Override
    public void onInit(IRendererContext context, int layoutWidth, int layoutHeight) {

        context.glUniform1f("uGain", gain);
        context.glUniform1f("uBias", bias);
      
    }

    protected String getFragmentShaderMultiInputUniforms() {
        return "uniform float uGain;" + "uniform float uBias;"  ;
    }

    protected String getFragmentShaderMultiInputCode(int inputCount) {
        
        // Gain is divided by alpha, bias is multiplied by it, and the result is multiplied by
        // alpha again; for red 0.4 at alpha 0.5 with gain 1 and bias 0.1, this gives
        // 0.4*2+0.05=0.85, then 0.425.
        return "float gain = uGain / color0.a;" +
                "float bias = uBias * color0.a;" +
                "float r = clamp(color0.r * gain + bias, 0, 1);" +
                "float g = clamp(color0.g * gain + bias, 0, 1);" +
                "float b = clamp(color0.b * gain + bias, 0, 1);"+
                "vec4 color = vec4(r, g, b, 1) * color0.a;"+
                "";
                
    }

    
    public float getGain(){
        return this.gain;

    }
    public void setGain(float gain){
        this.gain = gain;

    }
    public float getBias(){
        return this.bias;

    }
    public void setBias(float bias){
        this.bias = bias;

    }
    

   
}
