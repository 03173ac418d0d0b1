package de.zendemex.mtsdk.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.pipeline.stages.utils.TextureUtils;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

/**
 * Renderer for YUV encoded textures.
 */
public class YUVTextureRenderer extends Renderer2D implements MipMappableRenderer {
    /**
     * The three plane ids are not final; disposeTextures zeroes them and the protected setters
     * replace them.
     */
    private final YUVConversion yuvConversion;
    private int yTexId;
    private int cbTexId;
    private int crTexId;

    /**
     * Conversion matrices between RGB and YCbCr.
     */
    public enum YUVConversion {
        // ITU.BT-601, JPEG full range [0,255]
        JPEG(new double[]{0.299, 0.587, 0.114, -0.1687, -0.3313, 0.5, 0.5, -0.4187, -0.0813},
                new double[]{1, 0, 1.402, 1, -0.34414, -0.71414, 1, 1.772, 0});


        /**
         * Row-major 3x3 matrices: entries 0-2 give the first output component, 3-5 the second and
         * 6-8 the third.
         */
        public final double[] matRGBToYCbCr;
        public final double[] matYCbCrToRGB;

        YUVConversion(double[] matRGBToYCbCr, double[] matYCbCrToRGB) {
            // Checked only when assertions are enabled; otherwise a wrong length fails later with
            // an index exception.
            assert matRGBToYCbCr.length == 9 && matYCbCrToRGB.length == 9;
            this.matRGBToYCbCr = matRGBToYCbCr;
            this.matYCbCrToRGB = matYCbCrToRGB;
        }

        /**
         * Cb and Cr get a +128 offset, and every result is clamped to [0,255]. For example, white
         * (255,255,255) gives Y=255, Cb=128, Cr=128.
         */
        public void convertRGBToYCbCr(int r, int g, int b, int[] ycbcr) {
            ycbcr[0] = Math.max(0, Math.min(255, (int) (Math.round(matRGBToYCbCr[0] * r + matRGBToYCbCr[1] * g +
                    matRGBToYCbCr[2] * b))));
            ycbcr[1] = Math.max(0, Math.min(255, (int) (Math.round(matRGBToYCbCr[3] * r + matRGBToYCbCr[4] * g +
                    matRGBToYCbCr[5] * b + 128))));
            ycbcr[2] = Math.max(0, Math.min(255, (int) (Math.round(matRGBToYCbCr[6] * r + matRGBToYCbCr[7] * g +
                    matRGBToYCbCr[8] * b + 128))));
        }

        /**
         * Subtracts the 128 chroma offset, but results are not clamped. For example, y=255,
         * cb=128, cr=255 gives r=433, so callers must clamp if they need bytes.
         */
        public void convertYCbCrToRGB(int y, int cb, int cr,
                                      int[] rgb) {
            rgb[0] = (int) Math.round(matYCbCrToRGB[0] * y + matYCbCrToRGB[1] * (cb - 128) +
                    matYCbCrToRGB[2] * (cr - 128));
            rgb[1] = (int) Math.round(matYCbCrToRGB[3] * y + matYCbCrToRGB[4] * (cb - 128) +
                    matYCbCrToRGB[5] * (cr - 128));
            rgb[2] = (int) Math.round(matYCbCrToRGB[6] * y + matYCbCrToRGB[7] * (cb - 128) +
                    matYCbCrToRGB[8] * (cr - 128));
        }
    }

    /**
     * Supported sampling formats.
     */
    public enum YUVSampling {
        /**
         * No sub-sampling.
         */
        YUV444(1, 1),

        /**
         * 2:1 horizontal sub-sampling.
         */
        YUV422(2, 1),

        /**
         * 2:1 vertical and horizontal sub-sampling.
         */
        YUV420(2, 2);
        /**
         * Factors by which the chroma planes are sub-sampled in x and y; 1 means full resolution.
         */
        public final int dividerX;
        public final int dividerY;

        YUVSampling(int dividerX, int dividerY) {
            this.dividerX = dividerX;
            this.dividerY = dividerY;
        }
    }

    /**
     * Creates a new YUVTextureRenderer with the given texture ids for the color planes and target dimensions.
     *
     * @param yTexId         The id of the y color plane texture.
     * @param cbTexId        The id of the cb color plane texture.
     * @param crTexId        The id of the cr color plane texture.
     * @param width          The target width of the renderer.
     * @param height         The target height of the renderer.
     * @param yuvConversion  The conversion used to compute RGB values from the color planes.
     */
    public YUVTextureRenderer(int yTexId, int cbTexId, int crTexId, int width, int height, YUVConversion yuvConversion) {
        super(width, height);
        this.yTexId = yTexId;
        this.cbTexId = cbTexId;
        this.crTexId = crTexId;
        this.yuvConversion = yuvConversion;
    }

    /**
     * Returns whether all the textures used by this renderer are ready to be used.
     *
     * @param gl the GL context to query
     * @return true if all three color plane ids are valid textures
     */
    @Override
    public boolean isReady(GL2 gl) {
        // glIsTexture is false for id 0, so after disposeTextures this reports not ready.
        return gl.glIsTexture(yTexId) && gl.glIsTexture(cbTexId) && gl.glIsTexture(crTexId);
    }

    @Override
    public void init(IRendererContext context, int width, int height) {
        super.init(context, width, height);

        // Each bindTexture call takes the next texture unit and returns its index, which is what
        // the sampler uniform needs; the three planes occupy consecutive units in Y, Cb, Cr order.
        context.glUniform1i("uTexY", context.bindTexture(yTexId));
        context.glUniform1i("uTexCb", context.bindTexture(cbTexId));
        context.glUniform1i("uTexCr", context.bindTexture(crTexId));
    }

    /**
     * Builds the GLSL expression for one matrix row, leaving out zero coefficients. For JPEG's
     * green row (offset 3) this gives "1.0 * Y-0.34414 * U-0.71414 * V"; negative values carry
     * their own sign.
     */
    private String getColorTerm(double[] mat, int offset) {
        StringBuilder sb = new StringBuilder();
        if (mat[offset] != 0)
            sb.append(mat[offset]).append(" * Y");
        if (mat[offset + 1] > 0)
            sb.append("+").append(mat[offset + 1]).append(" * U");
        else if (mat[offset + 1] < 0)
            sb.append(mat[offset + 1]).append(" * U");
        if (mat[offset + 2] > 0)
            sb.append("+").append(mat[offset + 2]).append(" * V");
        else if (mat[offset + 2] < 0)
            sb.append(mat[offset + 2]).append(" * V");
        return sb.toString();
    }

    @Override
    public String getFragmentShaderFunction() {
        // Only the red channel of each plane is read. Subtracting 0.5 from the normalized chroma
        // samples matches the -128 offset in convertYCbCrToRGB. Alpha is fixed at 1.
        return "uniform sampler2D uTexY;" +
                "uniform sampler2D uTexCb;" +
                "uniform sampler2D uTexCr;" +
                "vec4 computeColor(vec2 texCoords) {" +
                "float Y = texture2D (uTexY, texCoords).r;" +
                "float U = texture2D (uTexCb, texCoords).r - 0.5;" +
                "float V = texture2D (uTexCr, texCoords).r - 0.5;" +
                "float r = " + getColorTerm(yuvConversion.matYCbCrToRGB, 0) + ";" +
                "float g = " + getColorTerm(yuvConversion.matYCbCrToRGB, 3) + ";" +
                "float b = " + getColorTerm(yuvConversion.matYCbCrToRGB, 6) + ";" +
                "return vec4(r, g, b, 1);" +
                "}";
    }

    @Override
    public void generateMipMaps(GL2 gl) {
        // Each plane is a separate texture, so each needs its own mipmaps.
        TextureUtils.generateMipMaps(gl, yTexId);
        TextureUtils.generateMipMaps(gl, cbTexId);
        TextureUtils.generateMipMaps(gl, crTexId);
    }

    @Override
    protected void disposeTextures(GL2 gl) {
        // Zeroing each id after deletion makes isReady return false from then on.
        TextureUtils.deleteTextureId(gl, yTexId);
        yTexId = 0;
        TextureUtils.deleteTextureId(gl, cbTexId);
        cbTexId = 0;
        TextureUtils.deleteTextureId(gl, crTexId);
        crTexId = 0;
    }

    /**
     * @return the Y plane texture id
     */
    protected int getYTexId() {
        return yTexId;
    }

    /**
     * @param yTexId the Y plane texture id to set
     */
    protected void setYTexId(int yTexId) {
        // Only replaces the id; the texture previously held is not deleted here.
        this.yTexId = yTexId;
    }

    /**
     * @return the Cb plane texture id
     */
    protected int getCbTexId() {
        return cbTexId;
    }

    /**
     * @param cbTexId the Cb plane texture id to set
     */
    protected void setCbTexId(int cbTexId) {
        this.cbTexId = cbTexId;
    }

    /**
     * @return the Cr plane texture id
     */
    protected int getCrTexId() {
        return crTexId;
    }

    /**
     * @param crTexId the Cr plane texture id to set
     */
    protected void setCrTexId(int crTexId) {
        this.crTexId = crTexId;
    }
}
