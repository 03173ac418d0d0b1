package de.zendemex.mtsdk.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.pipeline.data.TextureData;
import de.zendemex.mtsdk.drawable.pipeline.stages.utils.TextureUtils;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

/**
 * A renderer that draws a flat texture to a view.
 */
public class TextureRenderer extends Renderer2D implements MipMappableRenderer {
    /**
     * Both variants return a premultiplied color.
     */
    private static final String FRAGMENT_SHADER_FUNCTION_PREMULTIPLIED = "uniform sampler2D uTexture;" +
            "vec4 computeColor(vec2 texCoords) {" +
            "return texture2D(uTexture, texCoords);" +
            "}";
    private static final String FRAGMENT_SHADER_FUNCTION_NOT_PREMULTIPLIED = "uniform sampler2D uTexture;" +
            "vec4 computeColor(vec2 texCoords) {" +
            "vec4 color = texture2D(uTexture, texCoords);" +
            "return vec4(color.rgb * color.a, color.a);" +
            "}";
    private int mTextureId;
    private final boolean mAlphaBlending;
    private final boolean mAlphaPremultiplied;

    /**
     * A renderer to draw a texture to a view.
     *
     * @param textureData the texture and its properties
     */
    public TextureRenderer(TextureData textureData) {
        this(textureData.getTextureId(), textureData.getWidth(), textureData.getHeight(), textureData.hasAlphaChannel(), textureData.isAlphaPremultiplied());
    }

    /**
     * A renderer to draw a texture to a view.
     *
     * @param textureId         the textureId
     * @param width             width of the texture
     * @param height            height of the texture
     * @param alphaBlending     whether alpha channel must be handled
     * @param alphaPremultiplied whether the alpha channel premultiplied
     */
    public TextureRenderer(int textureId, int width, int height, boolean alphaBlending, boolean alphaPremultiplied) {
        // The texture size becomes the content size, which MultiInputRenderer uses for its
        // maximum.
        super(width, height);
        mTextureId = textureId;
        mAlphaBlending = alphaBlending;
        mAlphaPremultiplied = alphaPremultiplied;
    }

    public int getTextureId() {
        return mTextureId;
    }

    @Override
    public boolean isReady(GL2 gl) {
        // Returns false after disposeTextures, since the id is reset to 0.
        return gl.glIsTexture(mTextureId);
    }

    @Override
    public void init(IRendererContext context, int width, int height) {
        super.init(context, width, height);

        if (mAlphaBlending) {
            // Renderer2D.draw enables blending again after init anyway.
            context.enableBlending();
        }

        int textureSlot = context.bindTexture(mTextureId);
        context.glUniform1i("uTexture", textureSlot);
    }

    @Override
    public String getFragmentShaderFunction() {
        // For textures that are not premultiplied, the shader multiplies rgb by alpha.
        if (mAlphaPremultiplied) return FRAGMENT_SHADER_FUNCTION_PREMULTIPLIED;
        else return FRAGMENT_SHADER_FUNCTION_NOT_PREMULTIPLIED;
    }

    @Override
    public void generateMipMaps(GL2 gl) {
        TextureUtils.generateMipMaps(gl, mTextureId);
    }

    @Override
    protected void disposeTextures(GL2 gl) {
        TextureUtils.deleteTextureId(gl, mTextureId);
        // The id is reset to 0 so that isReady returns false and draw skips.
        mTextureId = 0;
    }
}
