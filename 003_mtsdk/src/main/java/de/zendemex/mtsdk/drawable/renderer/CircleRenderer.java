package de.zendemex.mtsdk.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.FloatMatrix;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

/**
 * a renderer to draw circular and gradient circular shapes. A similar renderer can be created by extending
 * {@link Renderer2D} and providing your own getFragmentShaderFunction implementation.
 */
public class CircleRenderer extends Renderer2D {

    /**
     * Texture coordinates are mapped to [-1,1] around the center. r is 1 inside the circle and
     * fades to 0 over the outer uSmoothDist of the unit radius.
     */
    private final static String FRAGMENT_SHADER_FUNCTION =
            "uniform float uSmoothDist;" +
            "uniform vec2 uInnerRadius;" +
            "uniform vec4 uColorInner;" +
            "uniform vec4 uColorOuter;" +

            "vec4 computeColor(vec2 texCoords) {" +
                    "vec2 t = (texCoords - vec2(0.5)) * 2.;" +
                    "float l = length(t);" +
                    "float r = 1. - smoothstep(1. - uSmoothDist, 1., l);" +
                    "return uColorInner * r + uColorOuter * (1. - r);" +
            "}";

    /**
     * Colors are stored premultiplied by the setters. The getters return these live arrays, so
     * writes through them bypass premultiplication.
     */
    private final float[] colorInner = new float[] {1, 1, 1, 1};
    private final float[] colorOuter = new float[] {0, 0, 0, 0};

    private float smoothness = 2;

    public CircleRenderer(){
        super(0, 0);
    }

    @Override
    public boolean isReady(GL2 gl) {
        return true;
    }

    @Override
    public void init(IRendererContext gl, int partitionWidth, int partitionHeight) {
        super.init(gl, partitionWidth, partitionHeight);

        // Blending is needed because the soft edge, and the default outer color (0,0,0,0), are
        // translucent.
        gl.enableBlending();

        // scale is the length of the matrix's first column, the x scale including rotation. A null
        // matrix counts as scale 1.
        FloatMatrix mat = gl.getCanvas().getMatrix();
        float scaleX = 1;
        float scaleY = 0;
        if(mat != null){
            scaleX = mat.get(0, 0);
            scaleY = mat.get(1, 0);
        }
        float scale = (float) Math.sqrt(scaleX * scaleX + scaleY * scaleY);

        // Example: smoothness 2 on a 100x100 partition with scale 1 gives 0.02, which spans 1 of
        // the 50 pixels of the radius. A zero-size partition divides by zero.
        gl.glUniform1f("uSmoothDist", smoothness / (Math.min(partitionWidth, partitionHeight) * scale));
        gl.glUniform4f("uColorInner", colorInner[0], colorInner[1], colorInner[2], colorInner[3]);
        gl.glUniform4f("uColorOuter", colorOuter[0], colorOuter[1], colorOuter[2], colorOuter[3]);

    }

    /**
     * set the inner color of the circle
     *
     * @param r the red channel of the color (between 0 and 1)
     * @param g the green channel of the color (between 0 and 1)
     * @param b the blue channel of the color (between 0 and 1)
     * @param a the alpha channel of the color (between 0 and 1)
     */
    public void setColorInner(float r, float g, float b, float a){
        // Example: (1, 0, 0, 0.5) is stored as (0.5, 0, 0, 0.5).
        colorInner[0] = r * a;
        colorInner[1] = g * a;
        colorInner[2] = b * a;
        colorInner[3] = a;
    }

    /**
     * set the outer color of the circle
     *
     * @param r the red channel of the color (between 0 and 1)
     * @param g the green channel of the color (between 0 and 1)
     * @param b the blue channel of the color (between 0 and 1)
     * @param a the alpha channel of the color (between 0 and 1)
     */
    public void setColorOuter(float r, float g, float b, float a){
        colorOuter[0] = r * a;
        colorOuter[1] = g * a;
        colorOuter[2] = b * a;
        colorOuter[3] = a;
    }

    /**
     * get the inner color of this circle
     *
     * @return float array containing the inner color components in the order red,green,blue,alpha
     */
    public float[] getColorInner(){
        return colorInner;
    }

    /**
     * get the outer color of this circle
     *
     * @return float array containing the outer color components in the order red,green,blue,alpha
     */
    public float[] getColorOuter(){
        return colorOuter;
    }


    @Override
    public String getFragmentShaderFunction() {
        return FRAGMENT_SHADER_FUNCTION;
    }

    public float getSmoothness() {
        return smoothness;
    }

    public void setSmoothness(float smoothness) {
        this.smoothness = smoothness;
    }
}
