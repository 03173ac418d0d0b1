package de.zendemex.mtsdk.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.pipeline.stages.utils.TextureUtils;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

/**
 * a renderer for indexed textures whose colors are looked up in a color map texture
 */
public class IndexedTextureRenderer extends Renderer2D {

    private int mDataTextureId;
    private int mMapTextureId;
    private final boolean mAlphaBlending;
    private final boolean mAlphaPremultiplied;
    // dimension of the texture
    private final int mWidth;
    private final int mHeight;

    /**
     * default constructor
     *
     * @param dataTextureId the texture id of the data
     * @param mapTextureId the texture id of the index mapping texture
     * @param alphaBlending enable alpha blending
     * @param alphaPremultiplied has the alpha component already been multiplied with the color
     * @param width the width of this renderer
     * @param height the height of this renderer
     */
    public IndexedTextureRenderer(int dataTextureId, int mapTextureId, boolean alphaBlending, boolean alphaPremultiplied, int width, int height){
        super(width, height);

        mDataTextureId = dataTextureId;
        mMapTextureId = mapTextureId;
        mAlphaBlending = alphaBlending;
        mAlphaPremultiplied = alphaPremultiplied;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public boolean isReady(GL2 gl) {
        // Ready only while both textures exist. disposeTextures sets the ids to 0, and 0 is never
        // a texture.
        return gl.glIsTexture(mDataTextureId) && gl.glIsTexture(mMapTextureId);
    }

    @Override
    public void init(IRendererContext gl, int partitionWidth, int partitionHeight) {
        super.init(gl, partitionWidth, partitionHeight);

        if(mAlphaBlending)
            gl.enableBlending();

        // Each bindTexture returns the texture unit that the matching sampler uniform must point
        // to.
        int textureUnit = gl.bindTexture(mDataTextureId);
        gl.glUniform1i("uData", textureUnit);
        textureUnit = gl.bindTexture(mMapTextureId);
        gl.glUniform1i("uMap", textureUnit);

        // The size in texels is needed by the shader's own interpolation.
        gl.glUniform2f("uDimension", mWidth, mHeight);
    }

    @Override
    public String getFragmentShaderFunction() {
        // The .gbar swizzle reads map texels with alpha first: rgb comes from g, b, a and alpha
        // comes from r.
        return "uniform sampler2D uData;" +
                    "uniform sampler2D uMap;" +
                    "uniform vec2 uDimension;" +

                    "vec4 getTextureColor(vec2 texCoords) {" +
                    "float idx = texture2D(uData, texCoords).r;" +
                    "vec4 color = texture2D(uMap, vec2(idx, 0.)).gbar;" +
                    (mAlphaBlending && !mAlphaPremultiplied ? "return vec4(color.rgb * color.a, color.a);" : "return color;")+
                    "}" +

                    // bilinear interpolation of the four neighbouring texels after the color lookup
                    "vec4 computeColor(vec2 texCoords) {" +
                    "float px = texCoords.x * uDimension.x - 0.5;" +
                    "float py = texCoords.y * uDimension.y - 0.5;" +
                    "float alphaH = fract(px);" +
                    "float alphaV = fract(py);" +
                    "float x = px - alphaH;" +
                    "float y = py - alphaV;" +
                    "vec4 s1 = (1. - alphaH) * getTextureColor(vec2(x + 0.5, y + 0.5) / uDimension) + alphaH * getTextureColor(vec2(x + 1.5, y + 0.5) / uDimension);" +
                    "vec4 s2 = (1. - alphaH) * getTextureColor(vec2(x + 0.5, y + 1.5) / uDimension) + alphaH * getTextureColor(vec2(x + 1.5, y + 1.5) / uDimension);" +
                    "return (1. - alphaV) * s1 + alphaV * s2;" +
                    "}";
    }

    @Override
    protected void disposeTextures(GL2 gl){
        TextureUtils.deleteTextureId(gl, mDataTextureId);
        TextureUtils.deleteTextureId(gl, mMapTextureId);
        // Ids are zeroed after deletion, so isReady reports false from then on.
        mDataTextureId = 0;
        mMapTextureId = 0;
    }
}
