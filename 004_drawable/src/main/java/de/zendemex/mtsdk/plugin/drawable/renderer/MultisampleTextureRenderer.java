package de.zendemex.mtsdk.plugin.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.pipeline.data.TextureData;
import de.zendemex.mtsdk.drawable.pipeline.stages.utils.TextureUtils;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

/**
 *
 * A renderer which show a image determined by a textureId.
 */
public class MultisampleTextureRenderer extends Renderer2D {

    private final int samples;
    private int textureId;
    private final boolean alphaBlending;
    private final boolean alphaPremultiplied;

    /**
     * Creates a new image renderer.
     *
     * @param textureData the texture data
     * @param samples     the number of samples of the multisample texture
     */
    public MultisampleTextureRenderer(TextureData textureData, int samples) {
        this(textureData.getTextureId(), textureData.getWidth(), textureData.getHeight(),
                textureData.hasAlphaChannel(), textureData.isAlphaPremultiplied(), samples);
    }

    /**
     * Creates a new image renderer.
     *
     * @param textureId          the texture id
     * @param width              the image width
     * @param height             the image height
     * @param alphaBlending      if set to true the alpha channel is used
     * @param alphaPremultiplied if set to false the color is multiplied by the alpha value in the shader
     * @param samples            the number of samples of the multisample texture
     */
    public MultisampleTextureRenderer(int textureId, int width, int height, boolean alphaBlending,
                                      boolean alphaPremultiplied, int samples) {
        super(width, height);
        this.samples = samples;
        this.textureId = textureId;
        this.alphaBlending = alphaBlending;
        this.alphaPremultiplied = alphaPremultiplied;
    }

    /**
     * Returns the texture id.
     *
     * @return the texture id
     */
    public int getTextureId() {
        return textureId;
    }

    @Override
    public boolean isReady(GL2 gl) {
        // Ready only while the id still names a texture object in this GL context.
        return gl.glIsTexture(textureId);
    }

    @Override
    public void init(IRendererContext context, int width, int height) {
        super.init(context, width, height);
        if (alphaBlending) {
            context.enableBlending();
        }
        int textureSlot = context.bindTexture(textureId);
        context.glUniform1i("uTexture", textureSlot);
    }

    @Override
    public String getFragmentShaderFunction() {
        StringBuilder sb = new StringBuilder();
        // The sample count is written into the shader source as the loop bound, so it must equal
        // the texture's sample count. textureSize(uTexture) * texCoords turns the 0..1 coordinates
        // into texel coordinates. For an 800x600 texture, (0.5, 0.5) fetches texel (400, 300). The
        // averaged samples are the resolved color.
        sb.append("uniform sampler2DMS uTexture;").append("vec4 computeColor(vec2 texCoords) {")
                .append("vec4 color = vec4(0.);").append("for (int i = 0; i < ").append(samples).append("; i++) {")
                .append("color += texelFetch(uTexture, ivec2(textureSize(uTexture)* texCoords), i);").append("}")
                .append("color /= ").append(samples).append(";");
        // The returned color is always premultiplied. Straight-alpha textures are converted here,
        // and textures that are already premultiplied pass through unchanged.
        if (!alphaPremultiplied) {
            sb.append("color.rgb *= color.a;");
        }
        sb.append("return color;").append("}");
        return sb.toString();
    }

    protected void disposeTextures(GL2 gl) {
        TextureUtils.deleteTextureId(gl, textureId);
        // Id 0 never names a texture object, so glIsTexture(0) is false and isReady reports false
        // after disposal.
        this.textureId = 0;
    }
}
