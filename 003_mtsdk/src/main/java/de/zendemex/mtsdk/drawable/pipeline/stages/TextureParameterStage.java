/*
 * Writes fixed filtering and wrapping parameters onto a texture and passes the same TextureData
 * on; the four GL constants given to the constructor become the min filter, mag filter and the S
 * and T wrap modes.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import com.jogamp.opengl.GL;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.TextureData;

public class TextureParameterStage extends GLStage<TextureData, TextureData> {
    private final int minFilter;
    private final int maxFilter;
    private final int wrapS;
    private final int wrapT;

    public TextureParameterStage(int minFilter, int maxFilter, int wrapS, int wrapT) {
        super(minFilter, maxFilter, wrapS, wrapT);
        this.minFilter = minFilter;
        this.maxFilter = maxFilter;
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    @Override
    protected TextureData process(TextureData input) throws StageException {
        GL gl = getGLContext().getGL();
        gl.glBindTexture(GL.GL_TEXTURE_2D, input.getTextureId());
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, minFilter);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, maxFilter);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, wrapS);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, wrapT);
        // Unbinding leaves no texture on GL_TEXTURE_2D, so later GL calls on that target cannot
        // alter this texture by accident.
        gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

        return input;
    }
}
