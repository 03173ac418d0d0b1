package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;
import de.zendemex.mtsdk.drawable.renderer.shader.ShaderWrapper;

/**
 * A directional blur that applies a 1D Gaussian Blur.
 *
 * Use stepX and stepY to determine the direction and the distance between samples in pixels
 * (the blur diameter is kernelSize * length of the step vector).
 */
public class DirectionalBlurRenderer extends MultiInputRenderer {

    private final int kernelSize;
    private final int kernelCenter;
    private final float kernelStdDev;
    private final Renderer2D source;

    private float stepX;
    private float stepY;

    public DirectionalBlurRenderer(Renderer2D renderer, int kernelSize, int kernelCenter, float kernelStdDev) {
        super(renderer);
        this.source = renderer;
        this.kernelSize = kernelSize;
        this.kernelCenter = kernelCenter;
        this.kernelStdDev = kernelStdDev;
    }

    protected boolean allowsCustomPartitions() {
        return false;
    }

    @Override
    public void onInit(IRendererContext context, int layoutWidth, int layoutHeight) {
        // The step is given in pixels and converted to texture-coordinate units here, e.g. stepX 2
        // on a 400-pixel-wide layout gives 0.005.
        context.glUniform2f("blurStep", stepX / layoutWidth, stepY / layoutHeight);
    }

    protected String getFragmentShaderMultiInputUniforms() {
        StringBuilder sb = new StringBuilder();
        sb.append("uniform vec2 blurStep;");
        return sb.toString();
    }

    protected String getFragmentShaderMultiInputCode(int inputCount) {
        StringBuilder sb = new StringBuilder();

        // Weights are taken at integer offsets 0 to kernelSize - 1 with the curve peaking at
        // kernelCenter, so kernelCenter must lie in that range. They sum to 1, which keeps overall
        // brightness.
        double[] weights = computeNormalizedGaussianValues(0, kernelSize - 1, kernelCenter, kernelStdDev);

        // The center tap reuses color0, already sampled at the unshifted coordinate, so it needs
        // no extra lookup.
        sb.append("vec4 color = color0 * ").append(weights[kernelCenter]).append(";");

        ShaderWrapper shaderWrapper = getShaderWrapper();

        for (int i = 0; i < kernelSize; i++) {
            if (i != kernelCenter) {
                sb.append("color += ").append(weights[i]).append(" * ");
                // Negative offsets already print their minus sign; positive ones need a "+". With
                // center 2, i = 0 gives "coords0.xy -2.0 * blurStep.xy" and i = 4 gives
                // "coords0.xy +2.0 * blurStep.xy".
                shaderWrapper.appendFunctionCall(source, "coords0.xy " + (i < kernelCenter ? (i - kernelCenter) : "+" + (i - kernelCenter)) + ".0 * blurStep.xy",sb);
                sb.append(";");
            }
        }

        return sb.toString();
    }

    public float getStepX() {
        return stepX;
    }

    public void setStepX(float stepX) {
        this.stepX = stepX;
    }

    public float getStepY() {
        return stepY;
    }

    public void setStepY(float stepY) {
        this.stepY = stepY;
    }

    /**
     * Normal probability density at x, e.g. about 0.399 at x = mean with sdev 1.
     */
    public static double computeGaussian(double x, double mean, double sdev) {
        return 1d / (sdev * Math.sqrt(2 * Math.PI)) * Math.exp(-Math.pow(x - mean, 2) / (2 * Math.pow(sdev, 2)));
    }

    /**
     * @param min Start of the functions domain
     * @param max End of the functions domain
     * @param mean Mean of the normal distribution (center of the curve)
     * @param sdev Standard deviation (broadness of bell shape-like curve for normal distribution)
     * @return weight values on the range min to max normalized so that they sum up to one
     */
    public static double[] computeNormalizedGaussianValues(int min, int max, double mean, double sdev) {
        // The range min to max is inclusive and result[0] belongs to x = min. An sdev of 0 makes
        // every value NaN.
        double[] result = new double[max - min + 1];

        double sum = 0;
        for (int i = min; i <= max; i++) {
            result[i - min] = computeGaussian(i, mean, sdev);
            sum += result[i - min];
        }

        for (int i = 0; i < result.length; i++) {
            result[i] /= sum;
        }

        return result;
    }

}
